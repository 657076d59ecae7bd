/*
 * Runs a weapon as a rifle that turns into a rocket launcher each time its ammo is spent. Each
 * unpaused frame, advance passes control to one state handler: rifle, transform to rocket, rocket
 * burst, transform back, reload, then rifle again. After that it pushes currentAnimFrame to the
 * weapon animation. The rocket burst is spawned by this code rather than fired by the weapon. Its
 * count, delay, projectile and sound, and the reload time, come from spec tags read once in
 * initialize, while shared fields carry the timers and frame index from one handler to the next.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_DualModeCombineWeaponEffect implements EveryFrameWeaponEffectPlugin {
    

    private enum WeaponState {
        RIFLE, 
        TRANSFORMING_TO_ROCKET, 
        ROCKET,
        TRANSFORMING_TO_RIFLE,
        RELOADING
    }
    
    private static final int RIFLE_FRAME = 0;
    /**
     * Animation frames: 0 is the rifle pose, 1 to 5 are the transformation, and 6 is the rocket
     * pose.
     */
    private static final int ROCKET_FRAME = 6;
    private static final int TRANSFORM_START = 1; 
    private static final int TRANSFORM_END = 5; 
    
    private int rocketBurstSize = 3;
    private float rocketBurstDelay = 0.4f;
    private int rifleMaxAmmo = 20;
    private float rifleReloadTime = 3.0f;
    private float transformFrameRate = 7.0f;
    
    private WeaponState currentState = WeaponState.RIFLE;
    private int currentRifleAmmo;
    private int remainingRockets;
    private float transformTimer = 0f;
    private float rocketBurstTimer = 0f;
    private float reloadTimer = 0f;
    private int currentAnimFrame = 0;
    
    private boolean initialized = false;
    private String rocketProjectileId = "RX_93_v2_arm_right_gun_bazooka";
    private String rocketSoundId = "hammer_fire";
    
    private float originalSpriteWidth = -1;
    private float originalSpriteHeight = -1;
    private float originalBarrelWidth = -1;
    private float originalBarrelHeight = -1;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused() || weapon == null) return;
        
        if (!initialized) {
            initialize(weapon);
            // This runs after initialize has already seeded currentRifleAmmo from the default of
            // 20; handleRifleState replaces that value with the weapon's ammo on the first rifle
            // frame.
            rifleMaxAmmo = weapon.getSpec().getMaxAmmo();
        }
        
        switch (currentState) {
            case RIFLE:
                handleRifleState(amount, engine, weapon);
                break;
            case TRANSFORMING_TO_ROCKET:
                handleTransformToRocketState(amount, engine, weapon);
                break;
            case ROCKET:
                handleRocketState(amount, engine, weapon);
                break;
            case TRANSFORMING_TO_RIFLE:
                handleTransformToRifleState(amount, engine, weapon);
                break;
            case RELOADING:
                handleReloadingState(amount, engine, weapon);
                break;
        }
        updateAnimationFrame(weapon);
    }
    
    private void initialize(WeaponAPI weapon) {
        for (String tag : weapon.getSpec().getTags()) {
            if (tag.startsWith("dualmode_rocket_count_")) {
                // A tag such as "dualmode_rocket_count_4" sets a burst of 4. A suffix that is not
                // a number throws, and because initialized is set only after the loop, initialize
                // runs again on the next frame.
                rocketBurstSize = Integer.parseInt(tag.substring("dualmode_rocket_count_".length()));
            } else if (tag.startsWith("dualmode_rocket_delay_")) {
                rocketBurstDelay = Float.parseFloat(tag.substring("dualmode_rocket_delay_".length()));
            } else if (tag.startsWith("dualmode_rifle_reload_")) {
                rifleReloadTime = Float.parseFloat(tag.substring("dualmode_rifle_reload_".length()));
            } else if (tag.startsWith("dualmode_rocket_projectile_")) {
                rocketProjectileId = tag.substring("dualmode_rocket_projectile_".length());
            } else if (tag.startsWith("dualmode_rocket_sound_")) {
                rocketSoundId = tag.substring("dualmode_rocket_sound_".length());
            }
        }
        
        currentRifleAmmo = rifleMaxAmmo;
        remainingRockets = rocketBurstSize;
        initialized = true;
    }
    
    private void handleRifleState(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // Ammo is read from the weapon each frame, so the weapon's own firing drains it and this
        // state only watches for zero.
        currentRifleAmmo = weapon.getAmmo();
        
        if (currentRifleAmmo <= 0) {
            currentState = WeaponState.TRANSFORMING_TO_ROCKET;
            transformTimer = 0f;
            currentAnimFrame = TRANSFORM_START;
        }
    }
    
    private void handleTransformToRocketState(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // At 7 frames per second the offset reaches 4 after about 0.57 s, so frames 1 to 4 show
        // for 1/7 s each before the jump to ROCKET_FRAME; frame 5 is never shown on the way in.
        transformTimer += amount * transformFrameRate;
        int frameOffset = (int)(transformTimer);
        currentAnimFrame = TRANSFORM_START + frameOffset;
        
        if (currentAnimFrame >= TRANSFORM_END) {
            currentState = WeaponState.ROCKET;
            currentAnimFrame = ROCKET_FRAME;
            remainingRockets = rocketBurstSize;
            // A burst timer of 0 means the first rocket launches on the first rocket frame.
            rocketBurstTimer = 0f;
        }
    }
    
    private void handleRocketState(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (remainingRockets > 0) {
            rocketBurstTimer -= amount;
            // With the defaults, three rockets leave at 0, 0.4 and 0.8 s; the switch back happens
            // on the frame after the last launch, without waiting out the delay.
            if (rocketBurstTimer <= 0f) {
                launchRocket(engine, weapon);
                remainingRockets--;
                rocketBurstTimer = rocketBurstDelay;
                
            }
        } else {
            currentState = WeaponState.TRANSFORMING_TO_RIFLE;
            transformTimer = 0f;
            // Frame 5 is shown on this frame and stays until the first 1/7 s has passed.
            currentAnimFrame = TRANSFORM_END;
        }
    }
    
    private void handleTransformToRifleState(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        transformTimer += amount * transformFrameRate;
        int frameOffset = (int)(transformTimer);
        currentAnimFrame = TRANSFORM_END - frameOffset;
        
        
        // Frames run from 5 down to 2; when the offset reaches 4 the weapon drops to the rifle
        // pose, which it also keeps while reloading.
        if (currentAnimFrame <= TRANSFORM_START) {
            currentState = WeaponState.RELOADING;
            currentAnimFrame = RIFLE_FRAME;
            reloadTimer = rifleReloadTime;
        }
    }
    
    private void handleReloadingState(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        reloadTimer -= amount;
        
        // Reload ends by refilling the weapon's own ammo to the spec maximum, so the rifle state
        // does not transform again at once.
        if (reloadTimer <= 0f) {
            currentState = WeaponState.RIFLE;
            currentRifleAmmo = rifleMaxAmmo;
            weapon.setAmmo(rifleMaxAmmo);
        }
    }
    
    private void updateAnimationFrame(WeaponAPI weapon) {
        if (weapon.getAnimation() != null) {
            weapon.getAnimation().setFrame(currentAnimFrame);
            
            // Sizes are captured the first time each sprite exists, before any setSize(0, 0)
            // below, so a hidden sprite can be restored later; -1 marks a size not yet captured.
            if (originalSpriteWidth < 0 && weapon.getSprite() != null) {
                originalSpriteWidth = weapon.getSprite().getWidth();
                originalSpriteHeight = weapon.getSprite().getHeight();
            }
            
            if (originalBarrelWidth < 0 && weapon.getBarrelSpriteAPI() != null) {
                originalBarrelWidth = weapon.getBarrelSpriteAPI().getWidth();
                originalBarrelHeight = weapon.getBarrelSpriteAPI().getHeight();
            }
            
            // The rifle pose shows only the barrel sprite and every other frame shows only the
            // base sprite; the hidden one is shrunk to 0 by 0.
            if (currentAnimFrame == RIFLE_FRAME) {
                if (weapon.getSprite() != null) {
                    weapon.getSprite().setSize(0, 0);
                }
                if (weapon.getBarrelSpriteAPI() != null) {
                    if (originalBarrelWidth > 0) {
                        weapon.getBarrelSpriteAPI().setSize(originalBarrelWidth, originalBarrelHeight);
                    }
                }
            } else {
                if (weapon.getSprite() != null) {
                    if (originalSpriteWidth > 0) {
                        weapon.getSprite().setSize(originalSpriteWidth, originalSpriteHeight);
                    }
                }
                if (weapon.getBarrelSpriteAPI() != null) {
                    weapon.getBarrelSpriteAPI().setSize(0, 0);
                }
            }
        }
    }
    

    
    private void launchRocket(CombatEngineAPI engine, WeaponAPI weapon) {
        float facing = weapon.getCurrAngle();
        float distance = 20f;
        // The spawn point sits 20 units ahead of the first fire point along the current facing.
        Vector2f launchPos = MathUtils.getPoint(weapon.getFirePoint(0), distance, facing);

        DamagingProjectileAPI rocket = (DamagingProjectileAPI) engine.spawnProjectile(
            weapon.getShip(), weapon, rocketProjectileId, launchPos, facing, weapon.getShip().getVelocity());
        
        // Smoke moves at a fifth of the rocket's velocity plus the ship's velocity.
        Vector2f vel = new Vector2f(rocket.getVelocity());
        vel.scale(0.2f);
        vel.setX(vel.getX() + weapon.getShip().getVelocity().getX());
        vel.setY(vel.getY() + weapon.getShip().getVelocity().getY());
        
        engine.addSmokeParticle(launchPos, vel, 20f, 160f, 1f, new Color(140, 140, 140, 180));
        // The arguments are pitch 1 and volume 0.5, and the sound moves at the smoke's velocity.
        Global.getSoundPlayer().playSound(rocketSoundId, 1f, 0.5f, launchPos, vel);
    }

}
