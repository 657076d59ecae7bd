// Stand-in for the GPU device (OpenGL 1.5 buffer calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

public class GL15 {
    /**
     * These differ from OpenGL, where GL_ARRAY_BUFFER is 0x8892.
     */
    public static final int GL_ARRAY_BUFFER = 200, GL_STATIC_DRAW = 201;

    public static int glGenBuffers() { return GL11.freshId(); }
    public static void glDeleteBuffers(int buffer) {}
    public static void glBindBuffer(int target, int buffer) {}
    public static void glBufferData(int target, java.nio.FloatBuffer data, int usage) {}
}
