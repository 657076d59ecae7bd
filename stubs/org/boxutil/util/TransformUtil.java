// Stand-in for the shader/entity renderer's transforms: model matrix from a location and facing.
package org.boxutil.util;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;

public class TransformUtil {
    /** Translation to loc times rotation by angle degrees about z; written into dest (new if null). */
    public static Matrix4f createModelMatrixVanilla(Vector2f loc, float angle, Matrix4f dest) {
        Matrix4f m = dest == null ? new Matrix4f() : dest;
        m.setIdentity();
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        m.m00 = c; m.m01 = s; m.m10 = -s; m.m11 = c;
        m.m30 = loc.x; m.m31 = loc.y;
        return m;
    }
}
