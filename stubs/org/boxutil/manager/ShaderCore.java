// Stand-in for the shader/entity renderer's core: answers the matrix uniform-block binding point.
package org.boxutil.manager;

public class ShaderCore {
    public static int getMatrixUBOBinding() { return 1; }
}
