// Stand-in for the GPU device (OpenGL 1.1 calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_BLEND = 1, GL_ONE = 2, GL_SRC_ALPHA = 3, GL_ONE_MINUS_SRC_ALPHA = 4,
            GL_TEXTURE_2D = 5, GL_TRIANGLE_STRIP = 6, GL_FLOAT = 7, GL_ALPHA = 8, GL_UNSIGNED_BYTE = 9;
    private static int nextId = 1;
    /** Number of draw calls accepted. */
    public static int drawCalls;

    static synchronized int freshId() { return nextId++; }

    public static int glGenTextures() { return freshId(); }
    public static void glEnable(int cap) {}
    public static void glBlendFunc(int src, int dst) {}
    public static void glBindTexture(int target, int texture) {}
    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, java.nio.ByteBuffer pixels) {}
    public static void glDrawArrays(int mode, int first, int count) { drawCalls++; }
}
