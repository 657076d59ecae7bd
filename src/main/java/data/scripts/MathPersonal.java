/*
 * Small static float helpers: clamping, the point at an angle and distance from an origin, and
 * uniform random angles and ranges drawn from Math.random.
 */
package data.scripts;

import org.lwjgl.util.vector.Vector2f;

/**
 * 常用的数学小工具。
 */
public class MathPersonal {
    // 注意参数顺序：min, max, value
    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    // 从 origin 出发，沿 angle（度）方向走 dist 的点
    public static Vector2f getVector(Vector2f origin, float angle, float dist) {
        double rad = Math.toRadians(angle);
        // Angle 0 points along +x; for example origin (0,0), angle 90 and distance 10 give about
        // (0,10).
        return new Vector2f(origin.x + (float) Math.cos(rad) * dist, origin.y + (float) Math.sin(rad) * dist);
    }

    // 0-360 的随机角度
    public static float getRandomAngle() {
        return (float) Math.random() * 360f;
    }

    public static float randBetween(float a, float b) {
        return a + (float) Math.random() * (b - a);
    }
}
