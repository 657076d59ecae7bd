/*
 * A single static angle helper; for example 190 gives -170 and -190 gives 170.
 */
package data.scripts.weapons;

/**
 * 武器效果通用工具
 */
public class Moci_Weapon2Effect {

    /**
     * 将角度标准化到 -180~180 度范围
     */
    public static float normalizeAngle(float angle) {
        angle %= 360f;
        if (angle > 180f) angle -= 360f;
        if (angle < -180f) angle += 360f;
        return angle;
    }
}
