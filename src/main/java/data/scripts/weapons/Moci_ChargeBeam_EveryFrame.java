/*
 * Drives the charge-up visuals and sound of a charged beam weapon through a small state machine.
 * When charge rises from idle it plays a sound and enters charging, which sprays particles back
 * from the muzzle. Once charge reaches 1 it marks firing and emits timed sprays; when charge then
 * falls below 1 it switches to cooling, and it returns to idle only after charge reaches 0. A glow
 * at the fire point follows the charge throughout. The charge from the last processed frame is
 * kept in level so that a rise can be detected.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicRender;

public class Moci_ChargeBeam_EveryFrame implements EveryFrameWeaponEffectPlugin{
    private static final Vector2f ZERO = new Vector2f();
    private static final float CHARGEUP_PARTICLE_ANGLE_SPREAD = 150f;
    private static final float CHARGEUP_PARTICLE_BRIGHTNESS = 1f;
    private static final float CHARGEUP_PARTICLE_DISTANCE_MAX = 200f;
    private static final float CHARGEUP_PARTICLE_DISTANCE_MIN = 100f;
    private static final float CHARGEUP_PARTICLE_DURATION = 0.5f;
    private static final float CHARGEUP_PARTICLE_SIZE_MAX = 5f;
    private static final float CHARGEUP_PARTICLE_SIZE_MIN = 1f;

    private boolean charging = false;
    private boolean cooling = false;
    private boolean firing = false;
    private final IntervalUtil interval = new IntervalUtil(0.015f, 0.015f);
    private float level = 0f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;
        if (weapon.getShip().getOriginalOwner() == -1) return;

        // This return comes before any state update, so transitions happen and level is recorded
        // only while the weapon is near the screen; a charge that rose while off screen triggers
        // the sound on return.
        if (!MagicRender.screenCheck(0.2f, weapon.getLocation())) return;

        Vector2f firePoint = weapon.getFirePoint(0);
        float weaponAngle = weapon.getCurrAngle();
        Vector2f shipVelocity = weapon.getShip().getVelocity();
        float chargeLevel = weapon.getChargeLevel();
        Color glowColor = weapon.getSpec().getGlowColor();

        if (glowColor == null) {
            glowColor = new Color(150, 150, 150, 100);
        }

        // The dark end of the interpolation is 30% of each glow channel at full alpha.
        Color baseColor = new Color((int) (glowColor.getRed() * 0.3f), (int) (glowColor.getGreen() * 0.3f), (int) (glowColor.getBlue() * 0.3f), 255);

        // 按蓄力程度在暗色与发光色之间插值
        float r = baseColor.getRed() / 255f + chargeLevel * (glowColor.getRed() / 255f) - baseColor.getRed() / 255f * chargeLevel;
        float g = baseColor.getGreen() / 255f + chargeLevel * (glowColor.getGreen() / 255f) - baseColor.getGreen() / 255f * chargeLevel;
        float b = baseColor.getBlue() / 255f + chargeLevel * (glowColor.getBlue() / 255f) - baseColor.getBlue() / 255f * chargeLevel;

        // Each channel lies between base and glow, so it stays within 0–1, as the float Color
        // constructor requires; alpha follows charge directly.
        Color particleColor = new Color(
                r,
                g,
                b,
                chargeLevel);

        // This is true while charging or whenever charge is strictly between 0 and 1, so the glow
        // also shows while the charge falls during cooling.
        if (charging || (!charging && chargeLevel < 1f && chargeLevel > 0f)) {


            engine.addSmoothParticle(
                    firePoint,
                    ZERO,
                    25f + (chargeLevel * chargeLevel * MathUtils.getRandomNumberInRange(25f, 50f)),
                    chargeLevel * 0.3f,
                    0.2f,
                    particleColor);
        }

        if (charging) {
            // Charge dropping below 1 after a full charge ends the firing phase; cooling then
            // blocks a new charge sound until charge reaches 0.
            if (firing && chargeLevel < 1f) {
                charging = false;
                cooling = true;

                firing = false;
            } else if (chargeLevel < 1f) {
                // 蓄力中：粒子从枪口向后喷出
                if (Math.random() < 0.3f) {
                    float distance = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_DISTANCE_MIN, CHARGEUP_PARTICLE_DISTANCE_MAX) * chargeLevel;
                    float size = MathUtils.getRandomNumberInRange(2f, 5f) * chargeLevel;
                    float angle = MathUtils.getRandomNumberInRange(-75, 75);
                    float speed = 0.5f * distance / CHARGEUP_PARTICLE_DURATION * chargeLevel;
                    // The angle is ±75 degrees around the reverse of the weapon's facing, and ship
                    // velocity is the circle's center, so particles move with the ship; at charge
                    // 0.5 the distance is 50 to 100 and the speed is 25 to 50.
                    Vector2f velocity = MathUtils.getPointOnCircumference(shipVelocity, speed, angle + weaponAngle + 180f);
                    engine.addSmoothParticle(
                            firePoint,
                            velocity,
                            size,
                            0.8f * chargeLevel,
                            CHARGEUP_PARTICLE_DURATION,
                            particleColor);
                }
            } else {
                // 蓄力完成：按固定间隔在枪口喷出粒子
                firing = true;

                // The interval is fixed at 0.015 s, so the spray below is paced by time rather
                // than by frame count.
                interval.advance(amount);

                // Charge is 1 here, so this yields 3 particles per spray.
                int count = 1 + (int) (chargeLevel * 2);

                if (interval.intervalElapsed()) {
                    float arc = CHARGEUP_PARTICLE_ANGLE_SPREAD / 2f;

                    for (int i = 0; i < count; i++) {
                        float distance = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_DISTANCE_MIN + 1f, CHARGEUP_PARTICLE_DISTANCE_MAX + 1f) * chargeLevel;
                        float speed = 0.5f * distance / CHARGEUP_PARTICLE_DURATION * chargeLevel;
                        float angle = MathUtils.getRandomNumberInRange(weaponAngle - arc, weaponAngle + arc);
                        // The negative range sends particles backward within ±75 degrees; at
                        // charge 1 the speed equals the distance (101 to 201), giving a magnitude
                        // of 50.5 to 201.
                        float vel = MathUtils.getRandomNumberInRange(speed * -0.5f, speed * -1f);
                        Vector2f vector = MathUtils.getPointOnCircumference(shipVelocity, vel, angle);
                        float size = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_SIZE_MIN + 1f, CHARGEUP_PARTICLE_SIZE_MAX + 3f) * chargeLevel;

                        engine.addSmoothParticle(
                                firePoint,
                                vector,
                                size,
                                CHARGEUP_PARTICLE_BRIGHTNESS * Math.min(chargeLevel + 0.5f, 1f) * MathUtils.getRandomNumberInRange(0.75f, 1.25f),
                                CHARGEUP_PARTICLE_DURATION,
                                particleColor);
                    }
                }
            }
        } else if (cooling) {
            if (chargeLevel <= 0f) {// 蓄力归零后结束冷却
                cooling = false;
            }
        } else if (chargeLevel > level) {
            Global.getSoundPlayer().playSound("Moci_BeamCharge", 0.95f, 1.05f, firePoint, weapon.getShip().getVelocity());

            charging = true;
        }

        // Stored only on frames that reach this point, so paused and off-screen frames leave the
        // previous value in place.
        level = chargeLevel;
    }
}
