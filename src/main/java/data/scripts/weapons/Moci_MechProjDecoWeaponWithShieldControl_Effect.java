/*
 * Makes a decorative weapon mirror a companion weapon on the same ship. It copies the companion's
 * angle, plays its own animation while the companion fires, and hides and disables the companion
 * once a linked shield module is gone. Companions are found once, on the first unpaused advance,
 * by slot ID: slotId_SOURCE for the firing weapon and slotId_MAIN for a weapon followed only at a
 * third of its offset from the ship's facing. The shield module is found through a static
 * slot-to-module map shared by all instances. A mapping therefore affects a weapon only if it is
 * registered before that weapon's first advance.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class Moci_MechProjDecoWeaponWithShieldControl_Effect implements EveryFrameWeaponEffectPlugin {
    
    // Constants
        // 模块槽位到护盾槽位的映射
    private static final Map<String,String> SLOT_TO_SHIELD_MAP = new HashMap<>();
    
    static {
        // 初始化默认映射
        SLOT_TO_SHIELD_MAP.put("ARM_R", "SHIELD_R");
        SLOT_TO_SHIELD_MAP.put("ARM_L", "SHIELD_L");
    }
    
    /**
     * Per instance; the slot search and shield lookup run once, so a companion weapon or module
     * that appears later is never picked up.
     */
    boolean init = false;
    WeaponAPI source;
    WeaponAPI sourceMAIN;
    
    /**
     * Fraction of the MAIN weapon's offset from the ship's facing that this decoration copies.
     */
    private static final float FOLLOW_RATIO = 0.33f;
    
    // 动画控制
    boolean wasFiring = false;
    /**
     * True while the firing animation or its run-out to the last frame is in progress.
     */
    protected boolean isAnimating = false;
    
    // 护盾检测
    private ShipAPI shield = null;
    private boolean shieldInitialized = false;
    
    // 护盾状态跟踪
    private boolean weaponDisabledDueToShield = false; // 标记是否因护盾问题禁用了武器
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;

        if (!init) { // 武器实例初始化

            init = true;
            ShipAPI ship = weapon.getShip();
            String slotId = weapon.getSlot().getId();
            String sourceId = slotId + "_SOURCE";
            String mainId = slotId + "_MAIN";

            // A _MAIN match is taken only while no _SOURCE weapon has been met earlier in the
            // list, so once a source is found no later MAIN is recorded.
            for (WeaponAPI w : ship.getAllWeapons()) {
                if (sourceId.equals(w.getSlot().getId())) source = w;
                if (source == null && mainId.equals(w.getSlot().getId())) sourceMAIN = w;
            }
            
            // 检测并初始化护盾
            initializeShieldDetection(weapon);
            
            shieldInitialized = true;
        }
        
        if (source != null) {
            
            // 同步角度
            weapon.setCurrAngle(source.getCurrAngle());
            
            // 只对Animated型动画武器生效, 模拟开火会变结束会变
            if (weapon.getAnimation() != null) {
                
                // 检查是否正在开火
                boolean isFiring = source.isFiring() && 
                                 (source.getCooldownRemaining() == 0 || 
                                  (source.getSpec().getBurstSize() > 1 && source.isInBurst()));
                
                // Counts as firing only while the source fires and is either off cooldown or
                // mid-burst for burst weapons, so the decoration stops animating during the
                // cooldown between shots.
                if (isFiring) {

                    // Rising edge of firing: restart the cycle at frame 0.
                    if (!wasFiring) {
                        // 开始开火
                        weapon.getAnimation().setFrame(0);
                    }
                    weapon.getAnimation().play(); // 播放动画
                    wasFiring = true;
                    isAnimating = true;

                } else {
                    // After firing stops, the animation runs on to its last frame, then rewinds to
                    // 0 and pauses. If firing resumes first, wasFiring is still true, so playback
                    // continues without a reset.
                    if (wasFiring) {
                        // 停止开火，需要播放归位动画
                        if (weapon.getAnimation().getFrame() >= weapon.getAnimation().getNumFrames() - 1) { // 已到最后一帧
                            weapon.getAnimation().pause();
                            weapon.getAnimation().setFrame(0);
                            wasFiring = false;
                            isAnimating = false;
                        } else if (isAnimating) { // 当前帧未达到最后一帧
                            // 继续播放到最后一帧
                            weapon.getAnimation().play();
                        }
                    } else {
                        // 静止状态保持第0帧
                        weapon.getAnimation().pause();
                        // Paused wherever it stands; after a completed cycle that is frame 0.
                        isAnimating = false;
                    }
                }
            }
            
            // 护盾失活处理
            handleShieldControl();
        }
        // 角速度体现弹载主武器延迟转动
        if (sourceMAIN != null) {
            float shipFacing = weapon.getShip().getFacing();
            float sourceAngle = sourceMAIN.getCurrAngle();
            // 计算相对角度
            float relativeAngle = sourceAngle - shipFacing;
            while (relativeAngle > 180f) relativeAngle -= 360f;
            while (relativeAngle < -180f) relativeAngle += 360f;
            // 设置近似转动角度
            float targetAngle = shipFacing + relativeAngle * FOLLOW_RATIO;
            // Example: facing 10 and source at 350 give 340, normalized to -20, so the decoration
            // aims at 10 - 6.6 = 3.4. When both companions exist, this runs after the angle copy
            // above and its angle wins.
            weapon.setCurrAngle(targetAngle);
        }

    }
    
    /**
     * Initialize shield detection based on current slot ID
     */
    private void initializeShieldDetection(WeaponAPI weapon) {
        String currentSlotId = weapon.getSlot().getId();
        // A slot with no map entry gets no shield, which handleShieldControl then treats the same
        // as a dead shield.
        String shieldId = SLOT_TO_SHIELD_MAP.get(currentSlotId);
        
        if (shieldId != null) {
            ShipAPI ship = weapon.getShip();
            // Only modules with a station slot are checked, and the first whose slot ID matches is
            // kept.
            for (ShipAPI module : ship.getChildModulesCopy()) {
                if (module.getStationSlot() != null && 
                    module.getStationSlot().getId().equals(shieldId)) {
                    shield = module;
                    break;
                }
            }
        }
    }
    
    /**
     * Handle shield control - hide weapon sprites and disable weapon when shield is destroyed
     */
    private void handleShieldControl() {
        if (source == null) return;
        
        // A missing module counts as a dead one, so in that case the source is hidden and kept
        // from firing from its first frame.
        boolean shieldAlive = (shield != null && shield.isAlive());

        if (!shieldAlive) {
            // 护盾损坏时隐藏武器，并取消开火
            hideSourceWeapon();
            // Repeated on every frame while the shield is down, together with the hiding above.
            source.setForceNoFireOneFrame(true);

            // The flag makes disable run once per instance; it is never cleared, even if the
            // shield check later passes.
            if (!weaponDisabledDueToShield) {
                source.disable(true);
                weaponDisabledDueToShield = true;
            }
        }
    }
    
    /**
     * Hide weapon sprites by setting alpha to 0
     */
    private void hideSourceWeapon() {
        if (source == null) return;
        
        // Hide all weapon sprites by setting alpha to 0
        if (source.getSprite() != null) {
            // Keeps the sprite's RGB and sets only alpha to 0; all four sprites are reapplied
            // every frame the shield is down.
            Color currentColor = source.getSprite().getColor();
            source.getSprite().setColor(new Color(currentColor.getRed(), currentColor.getGreen(), 
                                                  currentColor.getBlue(), 0));
        }
        
        if (source.getBarrelSpriteAPI() != null) {
            Color currentColor = source.getBarrelSpriteAPI().getColor();
            source.getBarrelSpriteAPI().setColor(new Color(currentColor.getRed(), currentColor.getGreen(), 
                                                          currentColor.getBlue(), 0));
        }
        
        if (source.getUnderSpriteAPI() != null) {
            Color currentColor = source.getUnderSpriteAPI().getColor();
            source.getUnderSpriteAPI().setColor(new Color(currentColor.getRed(), currentColor.getGreen(), 
                                                         currentColor.getBlue(), 0));
        }
        
        if (source.getGlowSpriteAPI() != null) {
            Color currentColor = source.getGlowSpriteAPI().getColor();
            source.getGlowSpriteAPI().setColor(new Color(currentColor.getRed(), currentColor.getGreen(), 
                                                        currentColor.getBlue(), 0));
        }
    }
    
    /**
     * Static method to add custom slot-to-shield mappings
     */
    public static void addSlotMapping(String slotId, String shieldId) {
        // Writes into the map shared by every instance; a repeated slot ID replaces its earlier
        // shield ID, and only weapons whose first advance comes later see the change.
        SLOT_TO_SHIELD_MAP.put(slotId, shieldId);
    }
}
