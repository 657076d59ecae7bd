// Stand-in for the GPU device (OpenGL 3.0 vertex array calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

public class GL30 {
    public static int glGenVertexArrays() { return GL11.freshId(); }
    public static void glBindVertexArray(int array) {}
    public static void glDeleteVertexArrays(int array) {}
}
