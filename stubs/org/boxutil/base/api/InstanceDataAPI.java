// Stand-in for the shader/entity renderer's per-instance data of an instanced entity: plain holder.
package org.boxutil.base.api;

public class InstanceDataAPI {
}
