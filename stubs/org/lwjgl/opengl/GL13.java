// Stand-in for the GPU device (OpenGL 1.3 calls): calls accepted.
package org.lwjgl.opengl;

public class GL13 {
    /**
     * OpenGL defines GL_TEXTURE0 as 0x84C0, not 100.
     */
    public static final int GL_TEXTURE0 = 100;

    public static void glActiveTexture(int unit) {}
}
