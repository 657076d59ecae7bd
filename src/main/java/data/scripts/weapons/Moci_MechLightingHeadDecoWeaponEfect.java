/*
 * Turns a decorative head weapon slightly toward the ship's target and picks an animation frame
 * from the target's bearing. The target is the ship's selected target, replaced by the AI flag's
 * ship-system target when the ship has an AI and that flag is set. With a target, the weapon turns
 * at up to 8 degrees per second toward the ship facing plus 10% of the target's bearing relative
 * to the ship, and frames 1 to 9 show that bearing. Without a target, it turns back to the ship
 * facing and shows frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

public class Moci_MechLightingHeadDecoWeaponEfect extends Moci_MechHeadDecoWeaponEfect {
    
    // 中等跟踪
    private static final float FOLLOW_RATIO = 0.1f;  // 跟随目标相对角度的比例（10%）
    private static final float ROTATION_SPEED = 8f;  // 度/秒
    private static final float MAX_ROTATION = 180f;  // 不受限制
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;
        
        // 动画暂停
        if (weapon.getAnimation() == null) return;
        // Pausing keeps the animation from advancing on its own, so the frame set below holds.
        weapon.getAnimation().pause();
        
        ShipAPI ship = weapon.getShip();
        if (!ship.isAlive() || ship.isHulk()) return;
        
        // 获取目标（优先级：shipSystem > shipTarget）
        ShipAPI target = ship.getShipTarget();
        if (ship.getShipAI() != null 
                && ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM)) {
            target = (ShipAPI) ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.TARGET_FOR_SHIP_SYSTEM);
        }
        
        if (target != null) {
            // 有目标：朝向目标但角度不受限制
            
            // 计算目标方向的绝对角度
            float targetAngle = VectorUtils.getAngle(
                weapon.getLocation(),
                target.getLocation()
            );
            
            // 船体朝向
            float shipFacing = ship.getFacing();
            
            // 目标相对于船体朝向的角度差（用于动画）
            float targetRelativeToShip = MathUtils.getShortestRotation(shipFacing, targetAngle);
            
            // 期望朝向 = 船体朝向 + 10%相对角度（中等跟踪）
            float newRelativeAngle = targetRelativeToShip * FOLLOW_RATIO;
            // Example: ship facing 0° and target bearing 60° give a desired angle of 6°.
            float newAngle = shipFacing + newRelativeAngle;
            
            // 延迟转向（不受角度限制）
            float currentAngle = weapon.getCurrAngle();
            float rotation = MathUtils.getShortestRotation(currentAngle, newAngle);
            
            // Example: at 60 frames per second the step is capped near 0.13°, so a 90° swing takes
            // about 11 seconds.
            float maxRotation = ROTATION_SPEED * amount;
            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            
            weapon.setCurrAngle(currentAngle + rotation);
            
            // 帧动画（基于目标角度）
            int frame = 5;  // 正前方
            // Bearings from -5° to 5° keep frame 5; each further 5° moves one frame, toward 9 for
            // negative and toward 1 for positive, and beyond ±20° the frame stays at 9 or 1; e.g.
            // -12° gives frame 7.
            float ang = Moci_Weapon2Effect.normalizeAngle(targetRelativeToShip);
            
            if (ang < -20f) {
                frame = 9;
            } else if (ang < -15f) {
                frame = 8;
            } else if (ang < -10f) {
                frame = 7;
            } else if (ang < -5f) {
                frame = 6;
            } else if (ang > 20f) {
                frame = 1;
            } else if (ang > 15f) {
                frame = 2;
            } else if (ang > 10f) {
                frame = 3;
            } else if (ang > 5f) {
                frame = 4;
            }
            
            weapon.getAnimation().setFrame(frame);
            
        } else {
            // 无目标：慢慢回归船体朝向
            float shipFacing = ship.getFacing();
            float currentAngle = weapon.getCurrAngle();
            // Uses the same rate cap as the targeted branch, so dropping a target never snaps the
            // weapon back.
            float rotation = MathUtils.getShortestRotation(currentAngle, shipFacing);
            
            float maxRotation = ROTATION_SPEED * amount;
            if (Math.abs(rotation) > maxRotation) {
                rotation = Math.signum(rotation) * maxRotation;
            }
            
            weapon.setCurrAngle(currentAngle + rotation);
            
            // 默认帧
            weapon.getAnimation().setFrame(0);
        }
    }
}
