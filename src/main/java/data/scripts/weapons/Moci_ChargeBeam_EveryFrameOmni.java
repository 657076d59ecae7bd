package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Drives a charge-up effect through three flags: charging, then firing once charge reaches 1, then
 * cooling until charge is back to 0, then idle until the charge rises again.
 */
public class Moci_ChargeBeam_EveryFrameOmni implements EveryFrameWeaponEffectPlugin {

    /**
     * At most one of charging and cooling is true; firing is only set while charging.
     */
    private boolean charging = false, cooling = false, firing = false;
    private final IntervalUtil interval;
    private static final Vector2f ZERO = new Vector2f();
    /**
     * Charge level from the previous frame, so the idle branch can detect a rising charge.
     */
    private float level = 0f;

    private static final float CHARGEUP_PARTICLE_ANGLE_SPREAD = 360f;
    private static final float CHARGEUP_PARTICLE_BRIGHTNESS = 1f;
    private static final float CHARGEUP_PARTICLE_DISTANCE_MAX = 200;
    private static final float CHARGEUP_PARTICLE_DISTANCE_MIN = 100;
    private static final float CHARGEUP_PARTICLE_DURATION = 0.5f;
    private static final float CHARGEUP_PARTICLE_SIZE_MAX = 5;
    private static final float CHARGEUP_PARTICLE_SIZE_MIN = 1;

    public Moci_ChargeBeam_EveryFrameOmni() {
        // Fixed 0.015 s interval, so particle bursts come at about 66 per second whatever the
        // frame rate.
        interval = new IntervalUtil(0.015f, 0.015f);
    }

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        // Don't do anything if the game is paused
        if (engine.isPaused() || weapon.getShip().getOriginalOwner() == -1) {
            // Skips ships whose original owner is -1 as well as paused frames.
            return;
        }

        // Fetch firepoint
        Vector2f firepoint = weapon.getFirePoint(0);

        //grab the velocity
        Vector2f pVel = weapon.getShip().getVelocity();

        //grab the color
        Color color = weapon.getSpec().getGlowColor();
        if (color == null) {
            // Fallback color when the weapon spec has no glow color.
            color = new Color(200, 0, 200, 255);
        }

        //slight charge effect
        if (weapon.isFiring()) {
            // Only strictly between 0 and 1; this glow is drawn every frame, apart from the
            // interval-gated bursts below.
            if (weapon.getChargeLevel() > 0 && weapon.getChargeLevel() < 1) {
                // Squared charge keeps the extra size small early: at 0.5 charge the base 30 grows
                // by 6.25 to 18.75.
                float size = 30 + (weapon.getChargeLevel() * weapon.getChargeLevel() * MathUtils.getRandomNumberInRange(25, 75));
                engine.addSmoothParticle(
                        firepoint,
                        ZERO,
                        size,
                        0.1f + (weapon.getChargeLevel() * 0.3f), 0.2f,
                        color);
            }
        }

        //If charging
        if (charging) {
            // Set size
            float size = 30 + (weapon.getChargeLevel() * weapon.getChargeLevel() * MathUtils.getRandomNumberInRange(25, 75));

            // If we were already firing and the charge has dropped, start cooling down
            if (firing && weapon.getChargeLevel() < 1f) {
                // Charge fell after having reached 1, so the shot is over; cooling waits for
                // charge to reach 0 before a new charge can start.
                charging = false;
                cooling = true;
                firing = false;
            } // If we're not in full charging mode
            else if (weapon.getChargeLevel() < 1f) {
                //advance frame
                interval.advance(amount);

                //apply visual effects
                if (interval.intervalElapsed()) {
                    // Create central charge-up glow
                    engine.addSmoothParticle(
                            firepoint,
                            ZERO,
                            size * weapon.getChargeLevel(),
                            0.1f + (weapon.getChargeLevel() * 0.3f), 0.2f,
                            color);

                    // Create random charge-up particles
                    // Number of particles depends on charge level
                    // Such that more particles are created as the gun powers
                    // up.
                    int particleCount = 2 + (int) (weapon.getChargeLevel() * 25f);

                    //Make some particles
                    for (int i = 0; i < particleCount; i++) {

                        // Randomize particle direction and distance
                        float distance = MathUtils.getRandomNumberInRange(
                                CHARGEUP_PARTICLE_DISTANCE_MIN,
                                CHARGEUP_PARTICLE_DISTANCE_MAX)
                                * weapon.getChargeLevel();
                        // At very low charge the scaled distance falls below 1 and the particle is
                        // skipped.
                        if (distance < 1) {
                            continue;
                        }
                        float pSize = MathUtils.getRandomNumberInRange(
                                CHARGEUP_PARTICLE_SIZE_MIN,
                                CHARGEUP_PARTICLE_SIZE_MAX)
                                * weapon.getChargeLevel();

                        // Determine particle spawn angle
                        float spawnAngle = MathUtils.getRandomNumberInRange(
                                0f, CHARGEUP_PARTICLE_ANGLE_SPREAD);
                        // Determine spawn point based on angle and distance
                        Vector2f loc = MathUtils.getPointOnCircumference(
                                firepoint, distance, spawnAngle);

                        // Calculate particle velocity based on distance
                        // and particle duration.
                        float speed = distance / CHARGEUP_PARTICLE_DURATION;
                        // Set particle vector between spawn location
                        // and weapon firepoint.
                        Vector2f vel = Vector2f.sub(firepoint, loc,
                                new Vector2f());
                        // Check the direction of the velocity vector to
                        // ensure it is not (0,0) to prevent infinitely
                        // high speed particles
                        float velLength = vel.length();
                        // Guards the normalise below, which would divide by a near-zero length.
                        if (velLength < 0.1f) {
                            continue;
                        }
                        // Normalize the velocity vector and multiply it
                        // with the velocity magnitude
                        vel.normalise();
                        // Speed is distance over 0.5 s, so a particle reaches the firepoint as its
                        // 0.5 s life ends.
                        vel.scale(speed);
                        // Add the launcher velocity to the particle to
                        // simulate launcher movement
                        vel = Vector2f.add(vel, pVel, new Vector2f());

                        //spawn the particle
                        engine.addSmoothParticle(
                                loc,
                                vel,
                                pSize,
                                CHARGEUP_PARTICLE_BRIGHTNESS * Math.min(weapon.getChargeLevel() + 0.5f, 1f) * MathUtils.getRandomNumberInRange(0.75f, 1.25f),
                                CHARGEUP_PARTICLE_DURATION,
                                color);
                    }
                }
            } else { //if we stat firing
                // Charge reached 1; from now on any drop below 1 switches to cooling.
                firing = true;
                engine.addSmoothParticle(
                        firepoint,
                        ZERO,
                        size,
                        0.1f + (weapon.getChargeLevel() * 0.3f), 0.2f,
                        color);
            }

        } else if (cooling) {
            // Charge must fall all the way to 0 before a rising charge can trigger the sound
            // again.
            if (weapon.getChargeLevel() <= 0) {
                cooling = false;
            }
        } else {
            //attempt to start charging if we're not firing
            if (weapon.getChargeLevel() > level) {
                // Plays once per charge cycle, on the first frame the charge rises while idle.
                Global.getSoundPlayer().playSound(
                        "Moci_BeamCharge",
                        1,
                        1,
                        firepoint,
                        weapon.getShip().getVelocity());
                charging = true;
            }
        }
        //level tracking
        level = weapon.getChargeLevel();

    }
}
