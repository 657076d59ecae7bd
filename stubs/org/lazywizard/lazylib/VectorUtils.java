// Stand-in for the math helper library's VectorUtils: real vector angles and rotation.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    /** Angle in degrees [0, 360) of the line from -> to. */
    public static float getAngle(Vector2f from, Vector2f to) {
        return MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x)));
    }

    /** Direction of the vector in degrees [0, 360). */
    public static float getFacing(Vector2f v) {
        return MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(v.y, v.x)));
    }

    public static boolean isZeroVector(Vector2f v) {
        return v.x == 0f && v.y == 0f;
    }

    /** New vector: point rotated by angle degrees around pivot. */
    public static Vector2f rotateAroundPivot(Vector2f point, Vector2f pivot, float angle) {
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float dx = point.x - pivot.x, dy = point.y - pivot.y;
        return new Vector2f(pivot.x + dx * c - dy * s, pivot.y + dx * s + dy * c);
    }
}
