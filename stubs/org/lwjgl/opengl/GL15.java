// Stand-in for the GPU device (OpenGL 1.5 buffer calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

public class GL15 {
    public static int glGenBuffers() { return GL11.freshId(); }
    public static void glDeleteBuffers(int buffer) {}
}
