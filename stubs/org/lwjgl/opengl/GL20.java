// Stand-in for the GPU device (OpenGL 2.0 shader calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;

public class GL20 {
    public static int glCreateProgram() { return GL11.freshId(); }
    public static void glUniform1f(int loc, float x) {}
    public static void glUniform1i(int loc, int x) {}
    public static void glUniform2f(int loc, float x, float y) {}
    public static void glUniform4f(int loc, float x, float y, float z, float w) {}
    public static void glUniformMatrix4(int loc, boolean transpose, FloatBuffer matrix) {}
}
