// Stand-in for the shader/entity renderer's common helpers: matrix to float buffer.
package org.boxutil.util;

import org.lwjgl.util.vector.Matrix4f;

import java.nio.FloatBuffer;

public class CommonUtil {
    /** The 16 matrix values (column-major), flipped and ready to read. */
    public static FloatBuffer createFloatBuffer(Matrix4f m) {
        FloatBuffer buf = FloatBuffer.allocate(16);
        m.store(buf);
        buf.flip();
        return buf;
    }
}
