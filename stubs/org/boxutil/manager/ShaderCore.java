// Stand-in: org.boxutil.manager.ShaderCore
package org.boxutil.manager;

public class ShaderCore {
}
