/*
 * Holds the shared distance-falloff rule for blade weapons as one pure static function.
 */
package data.scripts.weapons;

/**
 * 剑类武器的公共规则
 */
public class Moci_BladeEffectPlugin {
    // 射程的这一比例以内为满伤害
    private static final float FULL_DAMAGE_RANGE_FRACTION = 0.5f;

    /**
     * 距离伤害倍率：近处为1，超过射程一半后线性衰减，到射程处为0，不低于0
     * e.g. baseRange 400: 150 -> 1, 300 -> 0.5, 500 -> 0
     */
    public static float calculateDistanceDamageMultiplier(float distance, float baseRange) {
        float fullRange = baseRange * FULL_DAMAGE_RANGE_FRACTION;
        if (distance <= fullRange) {
            return 1f;
        }
        // A zero baseRange makes any positive distance divide to infinity, which the max clamps to
        // 0.
        return Math.max(0f, 1f - (distance - fullRange) / (baseRange - fullRange));
    }
}
