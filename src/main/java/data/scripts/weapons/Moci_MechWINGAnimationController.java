/*
 * Tilts a wing decoration weapon a few degrees away from the ship's facing according to engine
 * state, for slots whose ID ends in _L or _R. Accelerating forward swings the two sides in
 * opposite directions, and braking or reversing swings them the other way. Otherwise they return
 * straight. The current offset is read back from the weapon's angle on each frame and stepped
 * toward the goal at a fixed rate, so no angle is stored between frames.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

/**
 * Moci_MechWINGAnimationController
 * 动画绕Z轴旋转
 */
public class Moci_MechWINGAnimationController implements EveryFrameWeaponEffectPlugin {

    /**
     * Degrees per second; going from straight to the full 10-degree tilt takes about 1.7 seconds.
     */
    private final float rotationSpeed = 6f; // 旋转速度
    private final float maxTurnArc = 10f;
    
    private enum WingSide {
        LEFT, // 左机翼
        RIGHT, // 右机翼
        NONE // 未知
    }
    
    private WingSide wingSide = WingSide.NONE;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        
        if (engine == null || engine.isPaused()) {
            return;
        }
        
        ShipAPI ship = weapon.getShip();
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }
        
        // Determine wing side from slot name
        String slotId = weapon.getSlot().getId();
        // Re-derived on every frame; a slot matching neither suffix returns here and its angle is
        // left unchanged.
        if (slotId.endsWith("_L")) {
            wingSide = WingSide.LEFT;
        } else if (slotId.endsWith("_R")) {
            wingSide = WingSide.RIGHT;
        } else {
            wingSide = WingSide.NONE;
            return; // Can't determine wing side
        }
        
        // Get ship's facing direction
        float shipFacing = ship.getFacing();
        
        // ========== Normalize current weapon angle relative to ship
        float currentAngle = weapon.getCurrAngle();
        // Offset normalized to -180..180 so it can be compared with the small targets below; 350
        // with facing 0 becomes -10.
        float currentOffset = currentAngle - shipFacing;
        while (currentOffset > 180f) currentOffset -= 360f;
        while (currentOffset < -180f) currentOffset += 360f;
        
        // 根据前进后退刹车状态确定目标旋转角度
        float targetOffset = 0f;

        // Braking or reversing is checked first and wins if accelerating is also reported; with
        // neither, the goal stays 0.
        if (ship.getEngineController().isDecelerating() ||
            ship.getEngineController().isAcceleratingBackwards()) {
            // 后退或刹车时
            targetOffset = (wingSide == WingSide.LEFT) ? -maxTurnArc : maxTurnArc;
        } else if (ship.getEngineController().isAccelerating()) {
            // 前进时
            targetOffset = (wingSide == WingSide.LEFT) ? maxTurnArc : -maxTurnArc;
        }
        
        
        
        if (currentOffset != targetOffset) {
            // Move towards target rotation
            if (currentOffset < targetOffset) {
                currentOffset += rotationSpeed * amount;
                // Clamped so a long frame cannot overshoot the goal and make the wing oscillate
                // around it.
                if (currentOffset > targetOffset) {
                    currentOffset = targetOffset;
                }
            } else {
                currentOffset -= rotationSpeed * amount;
                if (currentOffset < targetOffset) {
                    currentOffset = targetOffset;
                }
            }
        }
        
        // Set final angle
        float finalAngle = shipFacing + currentOffset;
        weapon.setCurrAngle(finalAngle);
    }
}
