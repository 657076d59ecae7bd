// Stand-in for the GPU device (OpenGL 2.0 shader calls): calls accepted, fresh ids handed out.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;

public class GL20 {
    public static int glCreateProgram() { return GL11.freshId(); }
    public static void glUniform1f(int loc, float x) {}
    public static void glUniform1i(int loc, int x) {}
    public static void glUniform2f(int loc, float x, float y) {}
    /** The last vec4 uniform accepted (x, y, z, w). */
    public static float[] lastUniform4f;
    public static void glUniform4f(int loc, float x, float y, float z, float w) { lastUniform4f = new float[]{x, y, z, w}; }
    /** The last 4x4 matrix uniform accepted (16 floats as given, column-major). */
    public static float[] lastUniformMatrix4;
    /**
     * Stores the matrix instead of uploading it to the bound program as OpenGL does.
     */
    public static void glUniformMatrix4(int loc, boolean transpose, FloatBuffer matrix) {
        lastUniformMatrix4 = new float[16];
        matrix.duplicate().get(lastUniformMatrix4);
    }
    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, long offset) {}
    public static void glEnableVertexAttribArray(int index) {}
}
