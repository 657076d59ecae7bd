// Stand-in for the math helper library's MathUtils: real distances, angles and random numbers.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.Random;

public class MathUtils {
    private static final Random RNG = new Random();

    public static float getDistance(Vector2f a, Vector2f b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Distance between the two entities' collision circles (0 when they overlap). */
    public static float getDistance(CombatEntityAPI a, CombatEntityAPI b) {
        return Math.max(0f, getDistance(a.getLocation(), b.getLocation()) - a.getCollisionRadius() - b.getCollisionRadius());
    }

    /** Angle in degrees normalised to [0, 360). */
    public static float clampAngle(float angle) {
        angle %= 360f;
        return angle < 0f ? angle + 360f : angle;
    }

    /** Signed rotation in degrees, in (-180, 180], that turns from onto to. */
    public static float getShortestRotation(float from, float to) {
        float d = clampAngle(to - from);
        return d > 180f ? d - 360f : d;
    }

    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double rad = Math.toRadians(angle);
        float x = (float) (Math.cos(rad) * radius), y = (float) (Math.sin(rad) * radius);
        return center == null ? new Vector2f(x, y) : new Vector2f(center.x + x, center.y + y);
    }

    public static Vector2f getPoint(Vector2f center, float radius, float angle) {
        return getPointOnCircumference(center, radius, angle);
    }

    /** Uniform in [min, max); min > max is swapped. */
    public static float getRandomNumberInRange(float min, float max) {
        if (min > max) { float t = min; min = max; max = t; }
        return min + RNG.nextFloat() * (max - min);
    }

    /** Uniform in [min, max] inclusive; min > max is swapped. */
    public static int getRandomNumberInRange(int min, int max) {
        if (min > max) { int t = min; min = max; max = t; }
        return min + RNG.nextInt(max - min + 1);
    }

    public static Vector2f getRandomPointOnCircumference(Vector2f center, float radius) {
        return getPointOnCircumference(center, radius, RNG.nextFloat() * 360f);
    }

    /** Uniformly distributed inside the circle. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        return getPointOnCircumference(center, radius * (float) Math.sqrt(RNG.nextFloat()), RNG.nextFloat() * 360f);
    }

    /** Uniformly distributed inside the circle sector between the two angles (degrees). */
    public static Vector2f getRandomPointInCone(Vector2f center, float radius, float minAngle, float maxAngle) {
        return getPointOnCircumference(center, radius * (float) Math.sqrt(RNG.nextFloat()), getRandomNumberInRange(minAngle, maxAngle));
    }

    public static Vector2f getRandomPointOnLine(Vector2f a, Vector2f b) {
        float t = RNG.nextFloat();
        return new Vector2f(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }
}
