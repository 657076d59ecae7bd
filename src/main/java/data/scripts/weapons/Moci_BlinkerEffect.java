package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

/**
 * Blinker Effect - alpha is calculated from the total buff duration.
 *
 * - Alpha is 0 when total buff time is 0.
 *
 * - Alpha is 1 when total buff time is 15s.
 *
 * - Past 15s, alpha drops by 0.1 per extra second, down to 0.
 *
 */
public class Moci_BlinkerEffect implements EveryFrameWeaponEffectPlugin {

    // 基础参数
    private static final float MIN_ALPHA = 0f;         // 初始与最低透明度
    /**
     * Alpha rises linearly over this many seconds of buff time. Example: 7.5s gives 0.5.
     */
    private static final float PEAK_DURATION = 15f;    // 达到最大透明度所需时间（秒）
    /**
     * Past the peak, 0.1 per second reaches 0 at 25s total.
     */
    private static final float FADE_RATE = 0.1f;       // 达到最大透明度后每秒衰减量

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;

        // 基础检查
        if (weapon == null) return;
        ShipAPI ship = weapon.getShip();
        // A dead or hulked ship hides the sprite fully, at alpha 0.
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            resetWeaponAppearance(weapon);
            return;
        }

        // 获取buff持续时间
        Float buffDuration = getBuffDuration(ship);

        // 如果没有buff，重置武器外观并返回
        if (buffDuration == null) {
            resetWeaponAppearance(weapon);
            return;
        }

        // 计算动态透明度
        float alpha = calculateDynamicAlpha(buffDuration, amount);

        // 应用视觉效果
        applyVisualEffect(weapon, alpha);
    }

    /**
     * 获取船只身上的buff持续时间
     */
    private Float getBuffDuration(ShipAPI ship) {
        // Only a Float stored under this key counts as a buff. Any other type is treated as no
        // buff.
        Object buffValue = ship.getCustomData().get("LIDAR_BUFF_DURATION");
        return (buffValue instanceof Float) ? (Float) buffValue : null;
    }

    /**
     * 根据buff持续时间计算当前透明度
     * - 在 PEAK_DURATION 内保持逐渐上升到 1
     * - 超过 PEAK_DURATION 后以 FADE_RATE/s 衰减
     */
    private float calculateDynamicAlpha(float duration, float amount) {
        // The buff value is used directly as elapsed time. The amount argument is never used here.
        if (duration <= PEAK_DURATION) {
            // 从0线性增长到1（注意传入的duration应已是累计值）
            return Math.max(MIN_ALPHA, duration / PEAK_DURATION);
        } else {
            float overtime = duration - PEAK_DURATION;
            return Math.max(MIN_ALPHA, 1f - overtime * FADE_RATE);
        }
    }

    /**
     * 应用视觉效果到武器
     */
    private void applyVisualEffect(WeaponAPI weapon, float alpha) {
        alpha = Math.max(0f, Math.min(1f, alpha));
        // Clamped first so the cast stays within 0 to 255.
        int alphaChannel = (int)(alpha * 255f);
        Color color = new Color(255, 255, 255, alphaChannel);
        weapon.getSprite().setColor(color);

        if (weapon.getAnimation() != null) {
            // Frame 1 is shown while the buff is active and frame 0 when reset.
            weapon.getAnimation().setFrame(1);
        }
    }

    /**
     * 重置武器到默认外观
     */
    private void resetWeaponAppearance(WeaponAPI weapon) {
        Color color = new Color(255, 255, 255, 0);
        weapon.getSprite().setColor(color);

        if (weapon.getAnimation() != null) {
            weapon.getAnimation().setFrame(0);
        }
    }
}
