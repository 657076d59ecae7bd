/*
 * Turns a decorative head weapon toward the ship's target and drives a second weapon, found each
 * frame by the slot id HEAD_LIGHT. The target is the ship's selected target, replaced by the AI
 * flag's ship-system target when the ship has an AI and that flag is set. With a target, this
 * weapon turns at up to 8 degrees per second toward the ship facing plus 40% of the target's
 * bearing. The light weapon copies the resulting angle and shows one of frames 1 to 4 by bearing.
 * Without a target, both turn back to the ship facing and the light shows frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

public class Moci_MechLightingHeadDeco_JADEWeaponEffect extends Moci_MechHeadDecoWeaponEfect {
    
    // 快速跟踪
    private static final float FOLLOW_RATIO = 0.4f;  // 跟随目标相对角度的比例（40%）
    private static final float ROTATION_SPEED = 8f;  // 度/秒
    private static final float MAX_ROTATION = 180f;  // 不受限制
    
    // 同步控制
    private static final String HEAD_LIGHT_SLOT_ID = "HEAD_LIGHT";
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;
        
        ShipAPI ship = weapon.getShip();
        if (!ship.isAlive() || ship.isHulk()) return;
        
        // 获取HEAD_LIGHT
        WeaponAPI headLightWeapon = null;
        // The search runs every frame; if no slot matches, the light steps are skipped and only
        // this weapon turns.
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (HEAD_LIGHT_SLOT_ID.equals(w.getSlot().getId())) {
                headLightWeapon = w;
                break;
            }
        }
        
        // 获取目标
        ShipAPI target = ship.getShipTarget();
        if (ship.getShipAI() != null 
                && ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM)) {
            target = (ShipAPI) ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM);
        }
        
        if (target != null) {
            // 计算目标方向
            float targetAngle = VectorUtils.getAngle(
                weapon.getLocation(),
                target.getLocation()
            );
            
            float shipFacing = ship.getFacing();
            float targetRelativeToShip = MathUtils.getShortestRotation(shipFacing, targetAngle);
            
            // 期望朝向（40%相对角度）
            float newRelativeAngle = targetRelativeToShip * FOLLOW_RATIO;
            // Example: ship facing 0° and target bearing 50° give a desired angle of 20°.
            float newAngle = shipFacing + newRelativeAngle;
            
            // 延迟转向（不受限制）
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, newAngle);
            
            float maxRotation = ROTATION_SPEED * amount;
            // At 8 degrees per second, a 20° swing takes 2.5 seconds.
            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            
            weapon.setCurrAngle(currentAngle + rotation);
            
            // 同步HEAD_LIGHT
            if (headLightWeapon != null) {
                // Copied after this weapon's rate-limited turn, so both face the same way in the
                // same frame.
                headLightWeapon.setCurrAngle(weapon.getCurrAngle());
                
                if (headLightWeapon.getAnimation() != null) {
                    // Pausing holds the chosen frame instead of letting the animation run.
                    headLightWeapon.getAnimation().pause();
                    
                    // 帧动画：5帧
                    int frame = 0;
                    // A bearing below -20° gives frame 4, -20° up to 0° gives 3, 0° up to 20°
                    // gives 2, and 20° or more gives 1; e.g. -10° gives 3.
                    float ang = Moci_Weapon2Effect.normalizeAngle(targetRelativeToShip);
                    
                    if(ang < -20f) {
                        frame = 4;
                    }else if(ang < -0f) {
                        frame = 3;
                    }else if (ang < 20f) {
                        frame = 2;
                    }else{
                        frame = 1;
                    }

                    headLightWeapon.getAnimation().setFrame(frame);
                }
            }
            
        } else {
            // 无目标：慢慢回归船体朝向
            float shipFacing = ship.getFacing();
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, shipFacing);
            
            float maxRotation = ROTATION_SPEED * amount;
            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            
            weapon.setCurrAngle(currentAngle + rotation);
            
            // 同步HEAD_LIGHT回归
            if (headLightWeapon != null) {
                // The light follows this weapon back toward the ship facing at the same capped
                // rate.
                headLightWeapon.setCurrAngle(weapon.getCurrAngle());
                
                if (headLightWeapon.getAnimation() != null) {
                    headLightWeapon.getAnimation().pause();
                    // Frame 0 marks having no target; the targeted branch only picks frames 1 to
                    // 4.
                    headLightWeapon.getAnimation().setFrame(0);
                }
            }
        }
    }
}
