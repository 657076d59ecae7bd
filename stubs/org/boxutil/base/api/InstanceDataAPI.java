// Stand-in: org.boxutil.base.api.InstanceDataAPI
package org.boxutil.base.api;

public class InstanceDataAPI {
}
