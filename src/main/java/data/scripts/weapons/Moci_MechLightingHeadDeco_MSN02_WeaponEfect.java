/*
 * Turns a head decoration weapon toward the ship's current target. It also makes the weapon in the
 * HEAD_LIGHT slot share that facing and show an animation frame chosen from the target's bearing.
 * On each frame, advance finds the head-light weapon, picks a target and turns the head toward a
 * fraction of the target bearing at a capped turn rate. The AI's ship-system target, when flagged,
 * replaces the selected target. With no target the head turns back to the ship's facing and the
 * light is held on frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

public class Moci_MechLightingHeadDeco_MSN02_WeaponEfect extends Moci_MechHeadDecoWeaponEfect {

    // 调整系数：1.0=完全跟随，0.5=慢速跟随，0.2=极慢跟随
    private static final float FOLLOW_RATIO = 0.4f;
    /**
     * Degrees per second, scaled by the frame time; at 60 frames per second the head moves at most
     * about 0.13 degrees per frame.
     */
    private static final float ROTATION_SPEED = 8f; // 角速度
    private static final float MAX_ROTATION = 180f;
    
    // 头灯武器槽ID
    private static final String HEAD_LIGHT_SLOT_ID = "HEAD_LIGHT";
    
    // 动画帧对应角度（1-6对应实际角度范围）
    private static final float ANGLE_STEP = 30f; // 每帧30度

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // 如果游戏暂停或引擎为空，直接返回
        if (engine == null || engine.isPaused()) {
            return;
        }

        ShipAPI ship = weapon.getShip();
        
        // 如果舰船已死亡，直接返回
        if (!ship.isAlive() || ship.isHulk()) {
            return;
        }

        // --- 查找头灯武器实例 ---
        WeaponAPI headLightWeapon = null;
        // Searched on every frame and the first matching slot wins; with no match the head still
        // turns but no light is driven.
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (HEAD_LIGHT_SLOT_ID.equals(w.getSlot().getId())) {
                headLightWeapon = w;
                break;
            }
        }

        // --- 获取目标信息 ---
        ShipAPI target = ship.getShipTarget();
        // The AI flag is read only when an AI controls the ship, so a player-piloted ship keeps
        // its selected target.
        if (ship.getShipAI() != null && ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM)) {
            // 优先使用AI刻意标记的目标
            target = (ShipAPI) ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM);
        }

        if (target != null) { // 有目标
            float targetAngle = VectorUtils.getAngle(weapon.getLocation(), target.getLocation());
            float shipFacing = ship.getFacing();

            float newRelativeAngle;
            // Signed shortest turn from the ship's facing to the target bearing, in -180..180; it
            // drives both the head angle and the light frame. Example: facing 90 and bearing 190
            // give 100, so the head aims at 90 + 40 = 130.
            float targetRelativeToShip = MathUtils.getShortestRotation(shipFacing, targetAngle);
            newRelativeAngle = targetRelativeToShip * FOLLOW_RATIO;

            // --- 炮塔旋转角度平滑函数 ---
            float newAngle = shipFacing + newRelativeAngle;
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, newAngle);
            float maxRotation = ROTATION_SPEED * amount;

            // When the remaining turn exceeds this frame's allowance, only the allowance is
            // applied in the same direction, so the head eases toward newAngle over several frames
            // instead of snapping.
            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            weapon.setCurrAngle(currentAngle + rotation);
            // --- 角度平顺化结束 ---
            
            // --- 直接控制头灯动画帧, 实现"跟随部件锁帧" ---
            if (headLightWeapon != null) {
                // 1. 头灯和本体同向

                headLightWeapon.setCurrAngle(weapon.getCurrAngle());

                // 2. 直接根据目标角度设置帧
                if (headLightWeapon.getAnimation() != null) {
                    
                    // Paused so normal playback cannot advance past the frame set below, which is
                    // picked directly from the bearing every frame.
                    headLightWeapon.getAnimation().pause();

                    int frame = 0;

                    // --- 获取动画帧 ---
                    float ang = Moci_Weapon2Effect.normalizeAngle(targetRelativeToShip);

                    // Positive bearings map to frames 3, 2 and 1 in 30-degree bands and negative
                    // ones to 4, 5 and 6; for example 50 gives frame 2 and -75 gives frame 6. A
                    // bearing of exactly 0 keeps frame 0, the same frame shown with no target.
                    if (ang > 0) {
                        if (ang <= ANGLE_STEP) {
                            frame = 3;
                        } else if (ang <= ANGLE_STEP * 2) {
                            frame = 2;
                        } else {
                            frame = 1;
                        }
                    } else if (ang < 0) {
                        if (ang >= -ANGLE_STEP) {
                            frame = 4;
                        } else if (ang >= -ANGLE_STEP * 2) {
                            frame = 5;
                        } else {
                            frame = 6;
                        }
                    }

                    headLightWeapon.getAnimation().setFrame(frame);
                }
            }
        } else { // 无目标时, 转回舰船朝向
            // Same capped turn as the targeted branch, but the goal is the ship's facing itself.
            float shipFacing = ship.getFacing();

            // --- 炮塔旋转角度平滑函数 ---
            float newAngle = shipFacing;
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, newAngle);
            float maxRotation = ROTATION_SPEED * amount;

            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            weapon.setCurrAngle(currentAngle + rotation);
            // --- 角度平顺化结束 ---

            // 头灯武器
            if (headLightWeapon != null) {

                // 无目标时头灯同向并重置动画
                headLightWeapon.setCurrAngle(weapon.getCurrAngle());
                if (headLightWeapon.getAnimation() != null) {
                    headLightWeapon.getAnimation().pause();
                    headLightWeapon.getAnimation().setFrame(0);
                }

            }
        }
    }
}
