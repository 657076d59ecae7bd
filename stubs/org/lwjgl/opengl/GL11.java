// Stand-in for the GPU device (OpenGL 1.1 calls): calls accepted, fresh ids handed out (texture ids counted as live until deleted).
package org.lwjgl.opengl;

public class GL11 {
    /**
     * These numbers differ from the OpenGL enum values that LWJGL defines.
     */
    public static final int GL_BLEND = 1, GL_ONE = 2, GL_SRC_ALPHA = 3, GL_ONE_MINUS_SRC_ALPHA = 4,
            GL_TEXTURE_2D = 5, GL_TRIANGLE_STRIP = 6, GL_FLOAT = 7, GL_ALPHA = 8, GL_UNSIGNED_BYTE = 9;
    private static int nextId = 1;
    /** Number of draw calls accepted. */
    public static int drawCalls;

    static synchronized int freshId() { return nextId++; }

    /** Texture ids handed out and not yet deleted. */
    public static final java.util.Set<Integer> liveTextures = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public static int glGenTextures() { int id = freshId(); liveTextures.add(id); return id; }
    public static void glDeleteTextures(int texture) { liveTextures.remove(texture); }
    public static void glEnable(int cap) {}
    public static void glBlendFunc(int src, int dst) {}
    public static void glBindTexture(int target, int texture) {}
    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, java.nio.ByteBuffer pixels) {}
    public static void glDrawArrays(int mode, int first, int count) { drawCalls++; }
}
