/*
 * Turns a head decoration weapon toward the ship's target by a fraction of the bearing at a capped
 * rate. It keeps the HEAD_LIGHT slot's weapon at the same angle and pauses its animation on a
 * frame picked from the target's bearing. The AI's ship-system target replaces the selected one
 * when flagged. With a target, the light shows one of five frames, 1 to 5. With no target, the
 * head returns to the ship's facing and the light rests on frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

public class Moci_MechLightingHeadDeco_MSWeaponEffect extends Moci_MechHeadDecoWeaponEfect {

    // 调整系数：1.0=完全跟随，0.5=慢速跟随，0.2=极慢跟随
    private static final float FOLLOW_RATIO = 0.4f;
    /**
     * Degrees per second, scaled by the frame time, so the per-frame turn shrinks with smaller
     * frame steps.
     */
    private static final float ROTATION_SPEED = 8f; // 角速度
    private static final float MAX_ROTATION = 180f;
    
    // 头灯武器槽ID
    private static final String HEAD_LIGHT_SLOT_ID = "HEAD_LIGHT";
    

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
        // Searched on every frame; only the first weapon in the matching slot is used, and without
        // one the head still turns.
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (HEAD_LIGHT_SLOT_ID.equals(w.getSlot().getId())) {
                headLightWeapon = w;
                break;
            }
        }

        // --- 获取目标信息 ---
        ShipAPI target = ship.getShipTarget();
        // The flag is consulted only under AI control, so a player-piloted ship keeps its selected
        // target.
        if (ship.getShipAI() != null && ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM)) {
            // 优先使用AI刻意标记的目标
            target = (ShipAPI) ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM);
        }

        if (target != null) { // 有目标
            float targetAngle = VectorUtils.getAngle(weapon.getLocation(), target.getLocation());
            float shipFacing = ship.getFacing();

            float newRelativeAngle;
            // Signed shortest turn from ship facing to the target bearing; example: facing 0 and
            // bearing 50 give 50, so the head aims at 20.
            float targetRelativeToShip = MathUtils.getShortestRotation(shipFacing, targetAngle);
            newRelativeAngle = targetRelativeToShip * FOLLOW_RATIO;

            // --- 炮塔旋转角度平滑函数 ---
            float newAngle = shipFacing + newRelativeAngle;
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, newAngle);
            float maxRotation = ROTATION_SPEED * amount;

            // Caps this frame's turn at the allowance while keeping its direction, so large
            // bearing changes are followed gradually.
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

                    // Paused so the frame chosen below is not advanced by normal playback.
                    headLightWeapon.getAnimation().pause();

                    int frame = 0; 

                    // --- 获取动画帧 ---
                    float ang = Moci_Weapon2Effect.normalizeAngle(targetRelativeToShip);
                    
                    // Frame 5 below -45, frame 4 below -20, frame 3 within -20 to under 20, frame
                    // 2 below 45 and frame 1 from 45 up. A boundary value falls into the next band
                    // up, so -20 gives 3 and 45 gives 1. A bearing of 0 shows frame 3, so frame 0
                    // appears only with no target.
                    if (ang < -45.0f) {
                        frame = 5;
                    } else if (ang < -20.0f) {
                        frame = 4;
                    } else if (ang < 20.0f) {
                        frame = 3;
                    } else if (ang < 45.0f) {
                        frame = 2;
                    } else {
                        frame = 1;
                    }

                    headLightWeapon.getAnimation().setFrame(frame);
                }
            }
        } else { // 无目标时, 转回舰船朝向

            // Same capped turn, but aimed back at the ship's facing.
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
