/*
 * Swings wing-slot weapons a few degrees off the ship's heading depending on whether the engines
 * are accelerating, braking or idle. On the first frame with a live ship, it scans every weapon
 * once. It keeps those whose slot id starts with "SUBWING_", contains a left or right marker and
 * ends in a size suffix, and gives each a turn speed and arc. On each unpaused frame it moves
 * every enabled wing's offset from ship facing toward a target at that speed and writes the
 * resulting absolute angle back. The map is built only once per plugin instance.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.HashMap;
import java.util.Map;

public class Moci_MechWINGAnimationController_Multi implements EveryFrameWeaponEffectPlugin {

    // 速度等级常量
    private static final float SPEED_S = 20f;
    /**
     * Turn rates in degrees per second, scaled by the frame time; smaller wings turn faster.
     */
    private static final float SPEED_M = 15f;
    private static final float SPEED_L = 10f;

    // 角度等级常量
    private static final float ARC_S = 20f;
    /**
     * Largest offset from ship facing in degrees; small wings swing widest (20) and large ones
     * least (7).
     */
    private static final float ARC_M = 12f;
    private static final float ARC_L = 7f;

    /**
     * Per-weapon settings resolved once from the slot id; side decides the sign of the target
     * offset.
     */
    private static class WingConfig {
        float rotationSpeed;    // 旋转速度
        float maxTurnArc;       // 最大转向角度
        WingSide side;          // 侧边方向
        WingSize size;          // 尺寸类型

        WingConfig(float rotationSpeed, float maxTurnArc, WingSide side, WingSize size) {
            this.rotationSpeed = rotationSpeed;
            this.maxTurnArc = maxTurnArc;
            this.side = side;
            this.size = size;
        }
    }

    private enum WingSide {
        LEFT, RIGHT, NONE
    }

    private enum WingSize {
        SMALL, MEDIUM, LARGE, NONE
    }

    /**
     * Stays null until the first live frame, then maps each matched weapon object to its settings.
     */
    private Map<WeaponAPI, WingConfig> wingWeapons = null;
    private boolean initialized = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;

        ShipAPI ship = weapon.getShip();
        // Dead or hulked ships are skipped before initialization, so the scan waits for a live
        // ship.
        if (ship == null || !ship.isAlive() || ship.isHulk()) return;

        // 初始化 - 只执行一次
        if (!initialized) {
            initializeWings(ship);
            initialized = true;
        }

        // With no matching slots the map stays empty, and every later frame returns here.
        if (wingWeapons == null || wingWeapons.isEmpty()) return;

        float shipFacing = ship.getFacing();

        // 处理每个翼部武器
        for (Map.Entry<WeaponAPI, WingConfig> entry : wingWeapons.entrySet()) {
            WeaponAPI wingWeapon = entry.getKey();
            WingConfig config = entry.getValue();

            if (wingWeapon.isDisabled() || wingWeapon.isPermanentlyDisabled()) continue;

            // Offset is normalized into -180..180 so the step direction is right across the wrap;
            // e.g. angle 10 with facing 350 gives -340, which becomes 20.
            float wingAngleOffset = wingWeapon.getCurrAngle() - shipFacing;
            while (wingAngleOffset > 180f) wingAngleOffset -= 360f;
            while (wingAngleOffset < -180f) wingAngleOffset += 360f;

            // 计算目标偏移角度
            float targetOffsetAngle = 0f;

            // Braking or reversing is checked before accelerating, so it wins when both flags are
            // set. Left wings then target -arc and right wings +arc, accelerating mirrors this,
            // and idle returns to 0. For example, a medium left wing while accelerating targets
            // +12.
            if (ship.getEngineController().isDecelerating() || ship.getEngineController().isAcceleratingBackwards()) {
                // 减速或后退时，左右翼向相反方向偏转
                targetOffsetAngle = (config.side == WingSide.LEFT) ? -config.maxTurnArc : config.maxTurnArc;
            } else if (ship.getEngineController().isAccelerating()) {
                // 加速时，左右翼向与减速时相反的方向偏转
                targetOffsetAngle = (config.side == WingSide.LEFT) ? config.maxTurnArc : -config.maxTurnArc;
            } else {
                // 归零
                targetOffsetAngle = 0f;
            }

            // 平滑旋转到目标角度
            if (wingAngleOffset != targetOffsetAngle) {
                // Each frame moves by speed times frame time, clamped so the target is never
                // overshot; a small wing at 0.1 s per frame moves 2 degrees, reaching 20 in one
                // second.
                if (wingAngleOffset < targetOffsetAngle) {
                    wingAngleOffset = Math.min(wingAngleOffset + config.rotationSpeed * amount, targetOffsetAngle);
                } else {
                    wingAngleOffset = Math.max(wingAngleOffset - config.rotationSpeed * amount, targetOffsetAngle);
                }
            }

            // 应用最终角度
            float finalAngle = shipFacing + wingAngleOffset;
            // The angle is rebuilt from the current facing each frame, so wings follow hull turns
            // while keeping their offset.
            wingWeapon.setCurrAngle(finalAngle);
        }
    }

    private void initializeWings(ShipAPI ship) {
        wingWeapons = new HashMap<WeaponAPI, WingConfig>();

        // 遍历所有武器，找出翼部武器
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w.getSlot() == null) continue;

            String slotId = w.getSlot().getId();
            // An id such as "SUBWING_LEFT_1_S" matches as left and small; a left marker is tested
            // before a right one.
            if (slotId.startsWith("SUBWING_")) {
                WingSide side = WingSide.NONE;
                WingSize size = WingSize.NONE;

                // 识别左右
                if (slotId.contains("_LEFT_")) side = WingSide.LEFT;
                else if (slotId.contains("_RIGHT_")) side = WingSide.RIGHT;

                // 识别尺寸
                if (slotId.endsWith("_S")) {
                    size = WingSize.SMALL;
                } else if (slotId.endsWith("_M")) {
                    size = WingSize.MEDIUM;
                } else if (slotId.endsWith("_L")) {
                    size = WingSize.LARGE;
                }

                // 如果识别失败，跳过
                if (side == WingSide.NONE || size == WingSize.NONE) continue;

                // 根据尺寸确定参数
                float speed = getSpeedForSize(size);
                float arc = getArcForSize(size);

                // Ids missing either a side or a size never reach this point, so only fully
                // described slots get settings.
                WingConfig config = new WingConfig(speed, arc, side, size);
                wingWeapons.put(w, config);
            }
        }
    }

    // 速度获取辅助函数
    private float getSpeedForSize(WingSize size) {
        switch (size) {
            case SMALL: return SPEED_S;
            case MEDIUM: return SPEED_M;
            case LARGE: return SPEED_L;
            default: return 6f; // 默认速度
        }
    }

    // 角度获取辅助函数
    private float getArcForSize(WingSize size) {
        switch (size) {
            case SMALL: return ARC_S;
            case MEDIUM: return ARC_M;
            case LARGE: return ARC_L;
            default: return 10f; // 默认角度
        }
    }
}
