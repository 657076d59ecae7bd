/*
 * Adds particle effects to a beam weapon, drawn only while the weapon is near the screen. Each
 * frame may add a burst of sparks at the beam's end and, more rarely, a flash at the same point,
 * both scaled by charge level. Once the weapon has reached full charge, particles are also
 * scattered along the beam's length. The only state is a latch that records the first full charge;
 * everything else is rerolled from randomness and the weapon's current charge each frame.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicRender;

public class Moci_ChargeBeam_BeamEffect implements BeamEffectPlugin {
    /**
     * Shared velocity for flash particles; it is passed to the engine each time, so it must stay
     * zero.
     */
    private static final Vector2f ZERO = new Vector2f();
    /**
     * Full cone in degrees around the weapon's current angle; it is halved to ±75 for the burst
     * direction.
     */
    private static final float HIT_PARTICLE_ANGLE_SPREAD = 150f;
    private static final float HIT_PARTICLE_BRIGHTNESS = 1f;
    private static final float HIT_PARTICLE_DISTANCE_MAX = 150f;
    private static final float HIT_PARTICLE_DISTANCE_MIN = 100f;
    private static final float HIT_PARTICLE_DURATION = 0.5f;
    private static final float HIT_PARTICLE_SIZE_MAX = 5f;
    private static final float HIT_PARTICLE_SIZE_MIN = 1f;
    private static final float HIT_PARTICLE_VEL_MIN = 1f;
    private static final float HIT_PARTICLE_VEL_MAX = 1.5f;

    private static final float PATH_PARTICLE_SIZE_MIN = 5f;
    private static final float PATH_PARTICLE_SIZE_MAX = 10f;
    private static final float PATH_PARTICLE_DURATION_MIN = 0.4f;
    private static final float PATH_PARTICLE_DURATION_MAX = 0.9f;
    private static final float PATH_PARTICLE_INERTIA_MULT = 0.5f;
    private static final float PATH_PARTICLE_DRIFT = 50f;
    /**
     * One factor of the per-frame particle count in generatePathParticles, which also scales with
     * beam width, length, frame time and charge.
     */
    private static final float PATH_PARTICLE_DENSITY = 0.05f;
    private static final float PATH_PARTICLE_SPAWN_WIDTH_MULT = 0.5f;

    /**
     * Chance of a flash on each eligible frame, about one frame in twenty.
     */
    private static final float HIT_FLASH_CHANCE = 0.05f;
    private static final float HIT_FLASH_SIZE_MULT = 1.75f;
    private static final float HIT_FLASH_BRIGHTNESS_BASE = 0.1f;
    private static final float HIT_FLASH_BRIGHTNESS_MULT = 0.3f;
    private static final float HIT_FLASH_DURATION = 0.2f;

    private static final float HIT_BURST_CHANCE = 0.5f;
    private static final int HIT_BURST_COUNT_BASE = 1;
    private static final int HIT_BURST_COUNT_MULT = 3;
    private static final float HIT_BURST_FRINGE_COLOR_CHANCE = 0.75f;

    /**
     * Latched true at the first full charge; nothing in this class clears it.
     */
    private boolean hasStartedFiring = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused()) return;

        WeaponAPI weapon = beam.getWeapon();
        ShipAPI ship = weapon.getShip();

        if (weapon.getChargeLevel() >= 1f) {
            hasStartedFiring = true;
        }

        // The latch is updated above this check, so a full charge reached while off screen still
        // counts.
        if (!MagicRender.screenCheck(0.2f, weapon.getLocation())) return;

        // on screen; time to see if we should generate some particles

        generateHitBurstParticles(engine, beam, weapon);
        generateHitFlash(engine, beam, weapon);

        if (hasStartedFiring) {
            generatePathParticles(engine, beam, weapon, ship, amount);
        }
    }

    private void generateHitBurstParticles(CombatEngineAPI engine, BeamAPI beam, WeaponAPI weapon) {
        // Runs while firing or while any charge remains, so bursts also appear as the charge winds
        // up or down.
        if (!weapon.isFiring() && weapon.getChargeLevel() <= 0f) return;

        if (Math.random() > HIT_BURST_CHANCE) return;

        Color color;

        float facing = weapon.getCurrAngle();
        float arc = HIT_PARTICLE_ANGLE_SPREAD / 2f;

        // Charge 0.5 gives 1 + (int) 1.5 = 2 particles, and charge 1 gives 4; any charge below 1/3
        // gives 1.
        int count = HIT_BURST_COUNT_BASE + (int) (weapon.getChargeLevel() * HIT_BURST_COUNT_MULT);
        for (int i = 0; i < count; i++) {
            if (Math.random() <= HIT_BURST_FRINGE_COLOR_CHANCE) {
                color = beam.getFringeColor();
            }else {
                color = new Color(255,255,200,255);
            }

            float distance = MathUtils.getRandomNumberInRange(HIT_PARTICLE_DISTANCE_MIN + 1f, HIT_PARTICLE_DISTANCE_MAX + 1f) * weapon.getChargeLevel();
            float speed = 0.75f * distance / HIT_PARTICLE_DURATION * weapon.getChargeLevel();
            float angle = MathUtils.getRandomNumberInRange(facing - arc, facing + arc);
            // Both bounds are negative, so the velocity points opposite the chosen angle and the
            // sparks fly back toward the weapon within a 150-degree cone; at charge 1 a distance
            // of 101 gives speed 151.5 and a magnitude of 151.5 to 227.
            float vel = MathUtils.getRandomNumberInRange(speed * -1f, speed * -1.5f);
            Vector2f velocity = MathUtils.getPointOnCircumference(null, vel, angle);
            // The size ranges from 2 to 10 before scaling by charge.
            float size = MathUtils.getRandomNumberInRange(HIT_PARTICLE_SIZE_MIN + 1f, HIT_PARTICLE_SIZE_MAX + 5f) * weapon.getChargeLevel();
            // The charge term reaches 1 at charge 0.5, so brightness only fades below half charge,
            // and then jitters by ±25%.
            float brightness = HIT_PARTICLE_BRIGHTNESS * Math.min(weapon.getChargeLevel() + 0.5f, 1f) * MathUtils.getRandomNumberInRange(0.75f, 1.25f);

            // Components are turned into 0–1 floats so alpha can be multiplied by charge; at zero
            // charge the particle is fully transparent.
            engine.addSmoothParticle(beam.getTo(), velocity, size, brightness, HIT_PARTICLE_DURATION, new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, (color.getAlpha() / 255f) * weapon.getChargeLevel()));
        }
    }

    private void generateHitFlash(CombatEngineAPI engine, BeamAPI beam, WeaponAPI weapon) {
        if (!weapon.isFiring() && weapon.getChargeLevel() <= 0f) return;

        if (Math.random() > HIT_FLASH_CHANCE) return;

        // At charge 1 the radius is 30 plus 25 to 75, giving 55 to 105 before the 1.75 size
        // multiplier; at charge 0.5 it is only 36.25 to 48.75.
        float radius = 30 + weapon.getChargeLevel() * weapon.getChargeLevel() * MathUtils.getRandomNumberInRange(75f / 3, 75f);
        // Brightness ranges from 0.1 at zero charge to 0.4 at full charge.
        float brightness = HIT_FLASH_BRIGHTNESS_BASE + (weapon.getChargeLevel() * HIT_FLASH_BRIGHTNESS_MULT);

        engine.addSmoothParticle(beam.getTo(), ZERO, radius * HIT_FLASH_SIZE_MULT, brightness, HIT_FLASH_DURATION, beam.getCoreColor());
    }

    private void generatePathParticles(CombatEngineAPI engine, BeamAPI beam, WeaponAPI weapon, ShipAPI ship, float amount) {
        float beamWidth = beam.getWidth();
        float beamLength = MathUtils.getDistance(beam.getTo(), beam.getFrom());
        // For example, width 20, length 1000, a 1/60 s frame and full charge give 20 × 0.5 × 1000
        // × 0.0167 × 0.05 ≈ 8.3, so the loop below runs 9 times.
        float particleCount = beamWidth * PATH_PARTICLE_SPAWN_WIDTH_MULT * beamLength * amount * PATH_PARTICLE_DENSITY * weapon.getChargeLevel();

        // Rolled after the count is computed, so on average every other frame adds no path
        // particles.
        if (Math.random() >= 0.5) return; // 50% chance to not spawn any particles

        for (int i = 0; i < particleCount; i++) {
            Vector2f spawnPoint = MathUtils.getRandomPointOnLine(beam.getFrom(), beam.getTo());
            // Each point is picked along the beam, then pushed off it by up to half the beam
            // width.
            spawnPoint = MathUtils.getRandomPointInCircle(spawnPoint, beamWidth * PATH_PARTICLE_SPAWN_WIDTH_MULT);

            // Tested per particle, so only the parts of a long beam near the view get particles.
            if (Global.getCombatEngine().getViewport().isNearViewport(spawnPoint, 30f)) {
                Vector2f velocity = new Vector2f(ship.getVelocity().x * PATH_PARTICLE_INERTIA_MULT, ship.getVelocity().y * PATH_PARTICLE_INERTIA_MULT);
                // Particles carry half the ship's velocity plus a random drift of up to 50 in any
                // direction.
                velocity = MathUtils.getRandomPointInCircle(velocity, PATH_PARTICLE_DRIFT);

                // The color is 70% fringe color and 30% core color.
                Color particleColor = blendColors(beam.getFringeColor(), beam.getCoreColor(), 0.7f);

                engine.addSmoothParticle(spawnPoint, velocity, MathUtils.getRandomNumberInRange(PATH_PARTICLE_SIZE_MIN, PATH_PARTICLE_SIZE_MAX), weapon.getChargeLevel(), MathUtils.getRandomNumberInRange(PATH_PARTICLE_DURATION_MIN, PATH_PARTICLE_DURATION_MAX), particleColor);
            }
        }
    }

    /**
     * Weighs color1 by ratio and color2 by the remainder and truncates each channel; a ratio
     * within 0–1 keeps every channel within 0–255.
     */
    private Color blendColors(Color color1, Color color2, float ratio) {
        float inverseRatio = 1f - ratio;
        int r = (int) (color1.getRed() * ratio + color2.getRed() * inverseRatio);
        int g = (int) (color1.getGreen() * ratio + color2.getGreen() * inverseRatio);
        int b = (int) (color1.getBlue() * ratio + color2.getBlue() * inverseRatio);
        int a = (int) (color1.getAlpha() * ratio + color2.getAlpha() * inverseRatio);
        return new Color(r, g, b, a);
    }
}
