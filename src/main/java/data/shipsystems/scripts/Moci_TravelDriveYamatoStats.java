package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.Moci_bounty_plugin;
import data.scripts.util.Moci_BoxBasedUtil;
import data.scripts.visual.Moci_TipVortexVisual;

import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Travel Drive Yamato Style System Effect Class
 *
 * This class implements the effect of Travel Drive speed enhancement for Yamato-styled ships.
 * During the effect, the ship experiences an increase in maximum speed and turn rate reduction.
 *
 * Main features:
 * - Increased maximum speed (flat bonus)
 * - Reduced turning rate (multiplicative)
 * - Reduced damage taken (multiplicative)
 * - Energy blue tip vortex visual effects
 * - Ship jitter effect
 * - Engine particle trails
 * - Dynamic lighting effects
 */
public class Moci_TravelDriveYamatoStats extends BaseShipSystemScript {

    // ========== Sprite resource IDs ==========
    private static final String SPRITE_OUTLINE = "misc";                              // Tip vortex texture category
    private static final String SPRITE_OUTLINE_ID = "Moci_slipstream2";               // Outline layer texture

    private static final String SPRITE_SMOKE = "misc";                                // Tip vortex texture category
    private static final String SPRITE_SMOKE_ID = "Moci_slipstream3";                 // Smoke layer texture

    // ========== Effect color configuration ==========
    // Color during ship jitter effect
    private static final java.awt.Color JITTER_COLOR = new java.awt.Color(100, 165, 255, 255);
    // Current light source color
    private static final java.awt.Color LIGHT_COLOR = new java.awt.Color(100, 165, 255, 255);

    // ========== Energy blue main style - Outline layer ==========
    // Outline layer uses energy blue to serve as main outline effect
    private static final java.awt.Color OUTLINE_CENTER_COLOR = new java.awt.Color(150, 200, 255, 150);    // Center highlight
    private static final java.awt.Color OUTLINE_UNDER_COLOR = new java.awt.Color(80, 140, 220, 150);      // Bottom deep blue
    private static final java.awt.Color OUTLINE_TIP_COLOR = new java.awt.Color(180, 220, 255, 150);      // Tip bright blue
    private static final java.awt.Color OUTLINE_TOP_COLOR = new java.awt.Color(200, 230, 255, 150);     // Top white-blue

    // ========== Energy blue main style - Smoke trail layer ==========
    // Smoke trail uses energy blue translucent effect
    private static final java.awt.Color SMOKE_CENTER_COLOR = new java.awt.Color(100, 165, 255, 200);    // Center soft blue
    private static final java.awt.Color SMOKE_UNDER_COLOR = new java.awt.Color(50, 100, 200, 180);       // Bottom deeper blue
    private static final java.awt.Color SMOKE_TIP_COLOR = new java.awt.Color(120, 180, 255, 200);       // Tip bright blue
    private static final java.awt.Color SMOKE_TOP_COLOR = new java.awt.Color(150, 200, 255, 180);      // Top soft blue

    // ========== Light source configuration ==========
    private static final boolean ENABLE_LIGHT = true;                       // Enable Render dynamic light source
    private static final float LIGHT_INTENSITY_MIN = 0f;                    // Intensity at zero effect level
    private static final float LIGHT_INTENSITY_MAX = 2f;                    // Intensity at full effect level
    private static final float LIGHT_SIZE_MIN = 0f;                        // Size at zero effect level
    private static final float LIGHT_SIZE_MAX = 750f;                        // Size at full effect level

    // ========== Speed and performance ==========
    private static final float SPEED_BONUS = 200f;                          // Maximum speed bonus (flat increase)
    private static final float TURN_MULT = 0.1f;                            // Turn rate multiplier (reduced during effect)
    private static final float DAMAGE_REDUCTION = 0.25f;                   // Damage reduction percentage (25%)
    private static final float SPEED_FACTOR = 1.0f;

    // ========== Engine particle trails ==========
    private static final boolean ENABLE_THRUST = false;

    // ========== High-speed burn damage ==========
    private static final float BURN_DPS = 400f;                             // Burn damage per second
    private static final float DPS_DURATION = 0.1f;                         // Damage application interval
    private static final boolean ENABLE_BURN_DAMAGE = true;                 // Enable burn damage

    // ========== Particle effect configuration ==========
    private static final float WIDTH_STANDARD_SPEED = 100f;                    // Standard speed threshold (affects width)
    private static final float WIDTH_MIN_MULT = 0.5f;                       // Minimum width multiplier
    private static final float WIDTH_MAX_MULT = 3f;                         // Maximum width multiplier
    private static final float LENGTH_STANDARD_SPEED = 55f;                   // Standard speed threshold (affects length)
    private static final float LENGTH_MIN_MULT = 1.3f;                      // Minimum length multiplier
    private static final float LENGTH_MAX_MULT = 1.3f;                      // Maximum length multiplier

    // Visual effect layer parameters - Outline layer (also serves as main outline)
    private static final float OUTLINE_START_OFFSET = -30f;                 // Starting distance
    private static final float OUTLINE_END_OFFSET = -45f;                   // Ending distance
    private static final float OUTLINE_WIDTH_START_MULT = 0.5f;              // Initial width
    private static final float OUTLINE_WIDTH_END_MULT = 1.2f;                // Final width
    private static final float OUTLINE_LENGTH_START_MULT = 0.9f;  // Initial length
    private static final float OUTLINE_LENGTH_END_MULT = 1f;  // Final length

    // Visual effect layer parameters - Smoke trail layer
    private static final float SMOKE_START_OFFSET = -30f;                   // Starting offset
    private static final float SMOKE_END_OFFSET = -60f;                     // Ending offset
    private static final float SMOKE_WIDTH_START_MULT = 0.5f;                // Initial width multiplier
    private static final float SMOKE_WIDTH_END_MULT = 1.2f;                  // Final width multiplier
    private static final float SMOKE_LENGTH_START_MULT = 0.9f;               // Initial length multiplier
    private static final float SMOKE_LENGTH_END_MULT = 1f;                 // Final length multiplier

    // Particle trail parameters
    private static final float PARTICLE_INTERVAL = 10f;                     // Particle spawn interval multiplier (higher value = more particles)
    private static final float PARTICLE_SIZE = 100f;                          // Particle size
    private static final float PARTICLE_DURATION = 3f;                     // Particle duration
    private static final float PARTICLE_ALPHA = 0.2f;                     // Particle brightness

    // Jitter effect parameters
    private static final float JITTER_RANGE = 50f;                          // Jitter range
    private static final int JITTER_COPIES = 6;                             // Jitter copy count

    public static final Vector2f ZERO = new Vector2f();

    // ========== Instance variables ==========
    /** Tip vortex visual effect plugin - outline layer */
    private Moci_TipVortexVisual visualOutline = null;

    /** Tip vortex visual effect plugin - smoke trail layer */
    private Moci_TipVortexVisual visualSmoke = null;

    /** Ship sprite reference */
    private SpriteAPI sprite = null;

    /** Dynamic light source */
    private StandardLight light = null;

    /** Jitter clock */
    private float jitterClock = 0f;

    /** Burn damage timer */
    private float burnClock = 0f;

    /** Particle spawn interval */
    private IntervalUtil interval = new IntervalUtil(1f, 1f);

    /**
     * Apply system effect (called every frame)
     *
     * This method is called every frame during the system's active period, applying the following effects:
     * 1. Increase speed
     * 2. Reduce turning rate
     * 3. Reduce damage taken
     * 4. Show dynamic energy blue visual effects
     * 5. Ship jitter
     * 6. High-speed burn damage
     * 7. Engine particle trail
     * 8. Dynamic lighting
     *
     * @param stats Ship stats object
     * @param id System ID (used for stat bonus stacking)
     * @param state System state (IDLE/IN/ACTIVE/OUT/COOLDOWN)
     * @param effectLevel Effect level (0.0 - 1.0)
     */
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // stats.getEntity() is cast straight to ShipAPI, so this script assumes it is only
        // attached to ships; a null entity ends the frame before any modifier is touched.
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship == null) {
            return;
        }

        // Initialize ship sprite reference
        if (sprite == null) {
            sprite = ship.getSpriteAPI();
        }
        // The alpha is forced back to full on every call, including paused frames, because this
        // runs before the pause check below.
        sprite.setAlphaMult(1f);

        CombatEngineAPI engine = Global.getCombatEngine();
        // Returning while paused also skips the stat modifiers, visuals, burn pulses and jitter,
        // so none of the clocks advance during a pause.
        if (engine.isPaused()) {
            return;
        }

        // ===== Speed and performance effects =====
        // Increase maximum speed
        stats.getMaxSpeed().modifyFlat(id, SPEED_BONUS);
        // Reduce turning rate
        stats.getMaxTurnRate().modifyMult(id, TURN_MULT);
        // Reduce armor and hull damage taken
        stats.getArmorDamageTakenMult().modifyMult(id, 1f - DAMAGE_REDUCTION * effectLevel);
        // The damage multiplier runs from 1.0 at effect level 0 down to 0.75 at level 1. For
        // example, at level 0.4 it is 1 - 0.25 * 0.4 = 0.90.
        stats.getHullDamageTakenMult().modifyMult(id, 1f - DAMAGE_REDUCTION * effectLevel);

        // ===== Initialize visual effects =====
        if (visualOutline == null && Moci_bounty_plugin.isBoxUtilAvailable()) {
            // Load tip vortex textures (different layers use different textures)
            SpriteAPI outlineSprite = Global.getSettings().getSprite(SPRITE_OUTLINE, SPRITE_OUTLINE_ID);
            SpriteAPI smokeSprite = Global.getSettings().getSprite(SPRITE_SMOKE, SPRITE_SMOKE_ID);

            // Create outline layer - serves as main outline
            visualOutline = new Moci_TipVortexVisual(ship, outlineSprite, outlineSprite, outlineSprite);
            visualOutline.setCenterColor(OUTLINE_CENTER_COLOR);
            visualOutline.setUnderColor(OUTLINE_UNDER_COLOR);
            visualOutline.setTipColor(OUTLINE_TIP_COLOR);
            visualOutline.setTopColor(OUTLINE_TOP_COLOR);
            engine.addLayeredRenderingPlugin(visualOutline);

            // Create smoke trail layer
            visualSmoke = new Moci_TipVortexVisual(ship, smokeSprite, outlineSprite, smokeSprite);
            visualSmoke.setCenterColor(SMOKE_CENTER_COLOR);
            visualSmoke.setUnderColor(SMOKE_UNDER_COLOR);
            visualSmoke.setTipColor(SMOKE_TIP_COLOR);
            visualSmoke.setTopColor(SMOKE_TOP_COLOR);
            engine.addLayeredRenderingPlugin(visualSmoke);
        }

        // The light is removed in unapply, so a new one is made on each use.
        if (ENABLE_LIGHT && light == null && Moci_bounty_plugin.isBoxUtilAvailable()) {
            light =
                new StandardLight(ship.getLocation(),
                                  new Vector2f(0, 0),
                                  new Vector2f(0, 0),
                                  ship);

            light.setColor(LIGHT_COLOR);
            light.setIntensity(LIGHT_INTENSITY_MIN);
            light.setSize(LIGHT_SIZE_MIN);

            // Keep the light alive until it is removed
            light.makePermanent();

            LightShader.addLight(light);
        }

        // ===== Update Render visual effects =====
        if (Moci_bounty_plugin.isBoxUtilAvailable() && visualOutline != null && visualSmoke != null) {
            // Set effect intensity
            visualOutline.setEffectLevel(effectLevel);
            visualSmoke.setEffectLevel(effectLevel);

            // Calculate speed-based size adjustments
            float currentSpeed = ship.getVelocity().length();

            // ===== Width adjustment (based on speed) =====
            // Higher speed results in wider vortex
            float widthSizeMult = currentSpeed / WIDTH_STANDARD_SPEED;
            if (widthSizeMult < WIDTH_MIN_MULT) {
                widthSizeMult = WIDTH_MIN_MULT;
            }
            if (widthSizeMult > WIDTH_MAX_MULT) {
                widthSizeMult = WIDTH_MAX_MULT;
            }

            // ===== Length adjustment (based on speed) =====
            // Higher speed results in longer vortex
            float lengthSizeMult = currentSpeed / LENGTH_STANDARD_SPEED;
            if (lengthSizeMult < LENGTH_MIN_MULT) {
                lengthSizeMult = LENGTH_MIN_MULT;
            }
            if (lengthSizeMult > LENGTH_MAX_MULT) {
                lengthSizeMult = LENGTH_MAX_MULT;
            }

            // Base size multiplier: take the maximum of width and length
            float baseSizeMult = Math.max(widthSizeMult, lengthSizeMult);

            // Update Outline layer parameters
            visualOutline.setSizeMult(baseSizeMult);
            // Offset interpolation: start at OUTLINE_START_OFFSET, change to OUTLINE_END_OFFSET as effect intensifies
            float outlineOffset = OUTLINE_START_OFFSET + (OUTLINE_END_OFFSET - OUTLINE_START_OFFSET) * effectLevel;
            visualOutline.setOffset(outlineOffset);
            // Width interpolation: start at OUTLINE_WIDTH_START_MULT, expand to OUTLINE_WIDTH_END_MULT as effect intensifies
            float outlineWidthMult = OUTLINE_WIDTH_START_MULT + (OUTLINE_WIDTH_END_MULT - OUTLINE_WIDTH_START_MULT) * effectLevel;
            // Length interpolation: start at OUTLINE_LENGTH_START_MULT, become longer as effect intensifies
            float outlineLengthMult = OUTLINE_LENGTH_START_MULT + (OUTLINE_LENGTH_END_MULT - OUTLINE_LENGTH_START_MULT) * effectLevel;
            visualOutline.setWidthMult((widthSizeMult / baseSizeMult) * outlineWidthMult);
            visualOutline.setLengthMult((lengthSizeMult / baseSizeMult) * outlineLengthMult);

            // Update Smoke trail layer parameters
            visualSmoke.setSizeMult(baseSizeMult);
            // Offset interpolation: start at SMOKE_START_OFFSET, change to SMOKE_END_OFFSET as effect intensifies
            float smokeOffset = SMOKE_START_OFFSET + (SMOKE_END_OFFSET - SMOKE_START_OFFSET) * effectLevel;
            visualSmoke.setOffset(smokeOffset);
            // Width interpolation: start at SMOKE_WIDTH_START_MULT, expand to SMOKE_WIDTH_END_MULT as effect intensifies
            float smokeWidthMult = SMOKE_WIDTH_START_MULT + (SMOKE_WIDTH_END_MULT - SMOKE_WIDTH_START_MULT) * effectLevel;
            // Length interpolation: start at SMOKE_LENGTH_START_MULT, become longer as effect intensifies
            float smokeLengthMult = SMOKE_LENGTH_START_MULT + (SMOKE_LENGTH_END_MULT - SMOKE_LENGTH_START_MULT) * effectLevel;
            visualSmoke.setWidthMult((widthSizeMult / baseSizeMult) * smokeWidthMult);
            visualSmoke.setLengthMult((lengthSizeMult / baseSizeMult) * smokeLengthMult);
        }

        // ===== Spawn engine particle trail =====
        float amount = engine.getElapsedInLastFrame();
        interval.advance(amount * PARTICLE_INTERVAL);
        if (interval.intervalElapsed()) {
            for (ShipEngineControllerAPI.ShipEngineAPI eng : ship.getEngineController()
                .getShipEngines()) {
                if (eng.isDisabled()) {
                    continue;
                }

                // Calculate particle velocity direction (ejection direction from engine)
                Vector2f vel = MathUtils.getPoint(new Vector2f(),
                                                 ship.getMaxSpeed() * 0.25f,
                                                 eng.getEngineSlot().computeMidArcAngle(ship.getFacing()));

                // Generate engine particle trail
                if (Moci_bounty_plugin.isBoxUtilAvailable()) {
                    try {
                        Moci_BoxBasedUtil.addNebulaSmoothParticle(
                            eng.getLocation(),
                            vel,
                            eng.getContribution() * PARTICLE_SIZE,
                            3f,
                            0.5f,
                            effectLevel * PARTICLE_ALPHA, // Brightness - higher effectLevel brighter
                            PARTICLE_DURATION,
                            eng.getContrailColor()
                        );
                    } catch (NoClassDefFoundError e) {
                        // Box util not available, skip particles
                    }
                }
            }
        }

        // ===== High-speed burn damage =====
        if (Moci_bounty_plugin.isBoxUtilAvailable() && visualSmoke != null) {
            // Burn time is scaled by effectLevel. At full level a pulse fires every 0.1 seconds;
            // at level 0.5 a pulse fires about every 0.2 seconds.
            burnClock += engine.getElapsedInLastFrame() * effectLevel;

            if (burnClock >= DPS_DURATION) {
                // Subtracting the interval, instead of resetting to zero, carries any leftover
                // time into the next pulse, so the cadence holds steady across uneven frames. Only
                // one pulse fires per frame, even after a long frame.
                burnClock -= DPS_DURATION;

                // 40 per pulse matches BURN_DPS * DPS_DURATION = 400 * 0.1, which gives 400 damage
                // per second at full effect level. This literal does not follow the constants if
                // they are changed.
                float burnDamage = 40f; // BURN_DPS * DPS_DURATION
                // The burn radius follows the smoke layer's current width, so it grows with speed
                // and effectLevel.
                float burnRange = visualSmoke.getBasicWidth() * visualSmoke.getWidthMult();

                // Apply AOE damage to nearby ships
                for (ShipAPI target : CombatUtils.getShipsWithinRange(ship.getLocation(), burnRange)) {
                    // Allied and phased ships are skipped. The missile loop below checks only the
                    // owner.
                    if (target.getOwner() == ship.getOwner() || target.isPhased()) {
                        continue;
                    }

                    engine.applyDamage(
                        target,
                        target.getLocation(),
                        burnDamage,
                        DamageType.HIGH_EXPLOSIVE,
                        0.00f,
                        false,
                        false,
                        ship,
                        false
                    );
                }

                // Apply damage to missiles
                for (MissileAPI target : CombatUtils.getMissilesWithinRange(ship.getLocation(), burnRange)) {
                    if (target.getOwner() == ship.getOwner()) {
                        continue;
                    }

                    engine.applyDamage(
                        target,
                        target.getLocation(),
                        burnDamage,
                        DamageType.HIGH_EXPLOSIVE,
                        0.00f,
                        false,
                        false,
                        ship,
                        false
                    );
                }
            }
        }

        // ===== Ship jitter effect =====
        if (state == State.ACTIVE) {
            // jitterClock only advances in the ACTIVE state; unapply resets it for the next use.
            jitterClock += engine.getElapsedInLastFrame();
        }

        // Jitter intensity: increases with effect (inOut + duration)
        float rate = effectLevel * 0.5f + jitterClock / ship.getSystem().getChargeActiveDur() * 0.5f;
        ship.setJitter(
            this,                   // Source object
            JITTER_COLOR,           // Jitter color
            rate * rate,            // Jitter strength
            JITTER_COPIES,          // Number of copies
            rate * JITTER_RANGE     // Jitter range
        );

        // ===== Dynamic lighting =====
        if (light != null && Moci_bounty_plugin.isBoxUtilAvailable()) {
            // Update light source parameters (intensity and size change with effect)
            float currentIntensity = LIGHT_INTENSITY_MIN + (LIGHT_INTENSITY_MAX - LIGHT_INTENSITY_MIN) * effectLevel;
            float currentSize = LIGHT_SIZE_MIN + (LIGHT_SIZE_MAX - LIGHT_SIZE_MIN) * effectLevel;

            light.setColor(LIGHT_COLOR);
            light.setIntensity(currentIntensity);
            light.setSize(currentSize);
            // The light is moved to the ship's position every frame.
            light.setLocation(ship.getLocation());
        }
    }

    /**
     * Unapply system effect (called when effect ends)
     *
     * This method is called when the system's effect ends, including:
     * 1. Remove speed bonus
     * 2. Restore turning rate
     * 3. Cancel damage reduction
     * 4. Disable Render visual effects
     * 5. Disable dynamic lighting
     *
     * @param stats Ship stats object
     * @param id System ID
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Remove speed enhancement
        stats.getMaxSpeed().unmodifyFlat(id);
        // Restore turning rate
        stats.getMaxTurnRate().unmodifyMult(id);
        // Remove damage reduction
        stats.getArmorDamageTakenMult().unmodifyMult(id);
        // Modifiers are removed before the entity check, so they are cleared even when the entity
        // is null.
        stats.getHullDamageTakenMult().unmodifyMult(id);

        ShipAPI ship = (ShipAPI) stats.getEntity();
        if (ship == null) {
            return;
        }

        // Clear sprite reference
        sprite = null;
        jitterClock = 0f;

        // Disable visual effects
        if (Moci_bounty_plugin.isBoxUtilAvailable()) {
            if (visualOutline != null) {
                visualOutline.setEffectLevel(0f);
                // visualSmoke is only touched inside the visualOutline check because both are
                // created together in apply.
                visualSmoke.setEffectLevel(0f);
            }

            if (light != null) {
                // Removing the light and nulling it lets the next apply call add a fresh light.
                LightShader.removeLight(light);
                light = null;
            }
        }
    }

    /**
     * Get system status data (displayed on UI)
     *
     * @param index Status index
     * @param state System state
     * @param effectLevel Effect level
     * @return Status data, returns null if should not be displayed
     */
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Only one status line is shown, at index 0; it is the same for every state and level.
        if (index == 0) {
            return new StatusData("波动引擎启动", false);
        }
        return null;
    }
}
