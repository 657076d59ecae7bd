/*
 * A ship system that teleports the ship a set distance along its heading. The first apply call of
 * an activation builds a DisplacerState, which fixes the start point and a checked destination and
 * owns a scan visual and a flare. While the system charges up, the ship fades out, the flare
 * slides from start to destination and particles spray outward. Each frame at full effect places
 * the ship at the destination, adds burst visuals, removes or weakens nearby enemy projectiles and
 * spawns damaging explosions. unapply restores the ship, ends the visual and drops the state, so
 * the next activation picks a fresh destination.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.util.Moci_BoxBasedUtil;
import data.scripts.util.Moci_ColorData;
import data.scripts.util.Moci_Util;
import data.scripts.visual.Moci_GlowScanVisual;

import java.awt.Color;
import java.util.List;

import org.boxutil.base.api.InstanceDataAPI;
import org.boxutil.units.standard.entity.FlareEntity;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_DisplacerStats extends BaseShipSystemScript {

    public static final Color SCAN_COLOR = new Color(142, 206, 224);
    public static final Color FLARE_COLOR = new Color(33, 170, 222);
    public static final Color EMPTY = new Color(0,0,0,0);

    public static final Vector2f ZERO = new Vector2f();

    public static final float RANGE_FACTOR = 1800f;

    /**
     * The jump distance is the base 1800 run through the ship's system range bonus, so range
     * modifiers stretch or shrink it. A null ship gets the unmodified base.
     */
    public static float getRange(ShipAPI ship) {
        if(ship == null){
            return RANGE_FACTOR;
        }
        return ship.getMutableStats().getSystemRangeBonus().computeEffective(RANGE_FACTOR);
    }

    /**
     * This is null between activations. It is built lazily on the first apply call and cleared in
     * unapply, so start and target stay fixed for the whole activation.
     */
    protected DisplacerState displacerState = null;
    /**
     * This latches the activation sound so it plays once per activation. unapply resets it.
     */
    protected boolean playSound = false;
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if(ship == null){
            return;
        }

        CombatEngineAPI engine = Global.getCombatEngine();
        // The method bails out while paused or once the ship has left play or died. This keeps a
        // state and visual from being created for a ship that cannot jump.
        if(engine.isPaused() || !engine.isEntityInPlay(ship) || !ship.isAlive()){
            return;
        }
        if(displacerState == null) {

            // The jump follows the velocity's heading when the ship is moving and its facing when
            // it is stationary.
            Vector2f vel = ship.getVelocity();
            float expectedAngle = ship.getFacing();
            if (!VectorUtils.isZeroVector(vel)) {
                expectedAngle = VectorUtils.getFacing(vel);
            }

            float expectedRange = getRange(ship);

            // This is only a candidate point, range units from the ship along that angle.
            // DisplacerState passes it through getTeleportLocation before it is used.
            Vector2f initialTargetLocation = MathUtils.getPointOnCircumference(ship.getLocation(), expectedRange, expectedAngle);

            displacerState = new DisplacerState(ship, initialTargetLocation);
            // The visual is registered once per activation, right after the state is created.
            engine.addLayeredRenderingPlugin(displacerState.visual);
        }

        float amount = engine.getElapsedInLastFrame();
        // Alpha falls twice as fast as effect rises. Effect 0 gives 1, effect 0.25 gives 0.5, and
        // the ship is fully invisible from effect 0.5 onward.
        float alphaLevel = Math.max(1f - effectLevel * 2f,0f);

        ship.setExtraAlphaMult(alphaLevel);
        if(!playSound){
            playSound = true;
            // The sound velocity is the whole displacement spread over the charge-up time, so the
            // sound travels with the flare. For example, 1800 units over 2 s gives 900 units/s.
            Vector2f velocity = Vector2f.sub(displacerState.targetLocation, displacerState.startingLocation, null);
            velocity.scale(1f/ship.getSystem().getChargeUpDur());
            Global.getSoundPlayer().playSound("Moci_displacer_active2",1f,1f, ship.getLocation(), velocity);
        }
        if (state == State.IN) {
            // The scan completes halfway through the charge-up. Effect 0.25 gives 0.5, and effect
            // 0.5 or more gives 1.
            float scanLevel = Math.min(effectLevel * 2f, 1f);
            displacerState.visual.setScanLevel(scanLevel);

            // The flare sits at the fraction effectLevel of the path, so at effect 0.5 it is
            // midway between start and target.
            Vector2f flareLocation = getPointOnLine(displacerState.startingLocation, displacerState.targetLocation, effectLevel);
            displacerState.flare.setLocation(flareLocation);

            // The spawn rate is tied to alpha, about 50 per second at the start and none once the
            // ship is invisible.
            if (Moci_Util.timesPerSec(50f * alphaLevel, amount)) {
                float dis = MathUtils.getRandomNumberInRange(10f, 250f);
                Vector2f point = MathUtils.getRandomPointOnCircumference(ship.getLocation(), dis);

                // Particle velocity is five times the offset from the ship. A particle spawned 200
                // units out flies outward at 1000 units/s.
                Vector2f vel = Vector2f.sub(point, ship.getLocation(), null);
                vel.scale(5f);
                float size = MathUtils.getRandomNumberInRange(10f, 30f);
                float brightness = MathUtils.getRandomNumberInRange(0.8f, 1f);
                Moci_BoxBasedUtil.addSmoothParticle(point, vel, size, brightness, 0.25f, Moci_ColorData.SHALLOW_BLUE);
            }

        }
        // This block runs on every frame where effectLevel is exactly 1, not once, so the burst,
        // projectile clearing and explosions repeat for the whole active phase; the ship is placed
        // at the target first, so they happen where it arrives.
        if (effectLevel == 1f) {
            // The target is copied into the ship's own location vector, which moves the ship
            // without sharing the stored target.
            ship.getLocation().set(displacerState.targetLocation);
            SpriteAPI chaos = Global.getSettings().getSprite("misc", "Moci_shock_wave");
            float vortexSize = ship.getCollisionRadius() * 3f;

            SpriteEntity vortex = Moci_BoxBasedUtil.addSpriteToTarget(chaos, ship, 0.1f, 0.2f, 0.2f, CombatEngineLayers.UNDER_SHIPS_LAYER);
            vortex.setBaseSizePerTiles(vortexSize * 0.5f, vortexSize * 0.5f);
            vortex.getMaterialData().setColor(Moci_ColorData.BRIGHT_EMP_ARC_FRINGE);
            vortex.setAdditiveBlend();
            Moci_BoxBasedUtil.addBasicInstanceData(vortex, 0.1f, 0.2f, 0.3f,
                    MathUtils.getRandomNumberInRange(0f, 360f), MathUtils.getRandomNumberInRange(-30f, 30f),
                    1.5f);


            float nebulaSizeBase = ship.getCollisionRadius() * 2f;
            int nebulaCount = 6;
            float[] nebulaRange = { 0f, nebulaSizeBase * 0.25f };
            float[] nebulaAngle = null;
            float[] nebulaSpeed = null;
            float[] nebulaSize = { nebulaSizeBase * 0.5f, nebulaSizeBase };
            float[] nebulaMult = { 1.5f, 2.0f };
            Color[] nebulaColors = {
                    SCAN_COLOR,
                    FLARE_COLOR
            };
            // One timer pair drives both the burst instance data and the nebula emitter, so they
            // stay in step.
            float[] timeGlobal = Moci_BoxBasedUtil.rampToTimer(1f, 0f);

            List<InstanceDataAPI> nebulaData = Moci_BoxBasedUtil.createBurstOutInstanceData(nebulaCount, nebulaRange, null, nebulaAngle, nebulaSpeed, nebulaSize, nebulaMult, nebulaColors, timeGlobal[0], timeGlobal[1]);
            Moci_BoxBasedUtil.addNebulaParticle(nebulaData, ship.getLocation(), 1f, 1f, timeGlobal[0], timeGlobal[1], Color.WHITE);

            // This radius of twice the collision radius is shared by the distortion, the
            // projectile sweep and the explosion size.
            float range = ship.getCollisionRadius() * 2f;
            Moci_BoxBasedUtil.addDistortion(ship.getLocation(),range, 0.8f, 0.6f,0.3f, 0f,0.3f);
            for (DamagingProjectileAPI proj : Moci_Util.getProjectilesAndMissilesWithinRange(ship.getLocation(), range)) {
                // Only enemy non-missile projectiles are touched. Friendly shots and all missiles
                // pass through.
                if (proj.getOwner() != ship.getOwner() && !(proj instanceof MissileAPI)) {
                    Moci_BoxBasedUtil.addSmoothParticle(proj.getLocation(), ZERO, MathUtils.getRandomNumberInRange(2f, 7f) + proj.getCollisionRadius(), 1f, 0.5f, Moci_ColorData.NORMAL_BLUE);
                    Moci_BoxBasedUtil.addSmoothParticle(proj.getLocation(), proj.getVelocity(), proj.getCollisionRadius() + 20f, MathUtils.getRandomNumberInRange(0.8f, 1f), 0.25f, Moci_ColorData.BRIGHT_EMP_ARC_FRINGE);

                    // Shots over 1000 damage are halved instead of deleted. The modifier uses the
                    // same id every frame, so repeated frames keep it at half rather than
                    // compounding.
                    if (proj.getDamageAmount() > 1000f) {
                        proj.getDamage().getModifier().modifyMult(id, 0.5f);
                    } else {
                        engine.removeEntity(proj);
                    }
                }
            }

            float damage = 300f;
            // The explosion reaches 1.5× the sweep radius, with a core of 0.5×, and deals 300
            // falling to 150. The NO_FF class spares allies. The color-free particle settings and
            // the disabled graphic leave all visuals to the burst above.
            DamagingExplosionSpec spec = new DamagingExplosionSpec(1f, range * 1.5f, range * 0.5f, damage, damage * 0.5f, CollisionClass.PROJECTILE_NO_FF, CollisionClass.PROJECTILE_FIGHTER, 1f, 1f,
                    0f, 1, EMPTY, EMPTY);
            spec.setShowGraphic(false);
            spec.setUseDetailedExplosion(false);
            // Three identical explosions from the same point stack their damage on whatever they
            // hit.
            engine.spawnDamagingExplosion(spec, ship, ship.getLocation());
            engine.spawnDamagingExplosion(spec, ship, ship.getLocation());
            engine.spawnDamagingExplosion(spec, ship, ship.getLocation());

        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if(ship == null){
            return;
        }
        // This resets the sound latch so the next activation plays it again.
        playSound = false;
        // The alpha and the visual are only restored when an activation actually built a state.
        // Nulling the state forces the next activation to choose a new destination.
        if(displacerState != null){
            ship.setExtraAlphaMult(1f);

            displacerState.visual.setValid(false);
            displacerState = null;
        }
    }

    @Override
    public ShipSystemStatsScript.StatusData getStatusData(int index, State state, float effectLevel) {
        // This system shows no status line.
        return null;
    }

    /**
     * Data class for delayed relocation.
     *
     */
    public static class DisplacerState {
        /**
         * This is the visual added to the engine in apply. It is switched off through
         * setValid(false) in unapply.
         */
        protected final Moci_GlowScanVisual visual;
        protected final FlareEntity flare;
        /**
         * The start point is copied so that later movement of the ship does not shift it. It is
         * the origin of the flare's path.
         */
        protected final Vector2f startingLocation;
        protected final Vector2f targetLocation;
        protected DisplacerState(ShipAPI ship, Vector2f initialTargetLocation) {
            this.visual = new Moci_GlowScanVisual(ship, SCAN_COLOR);

            // The flare is ten collision radii wide and a tenth of that high.
            float width = ship.getCollisionRadius() * 10f;
            float height = width * 0.1f;
            // The flare's fade-in, hold and fade-out use the system's own charge-up, active and
            // charge-down durations, so it lives exactly as long as the activation.
            float in = ship.getSystem().getChargeUpDur();
            float full = ship.getSystem().getChargeActiveDur();
            float out = ship.getSystem().getChargeDownDur();
            this.flare = Moci_BoxBasedUtil.addSharpFlare(ship.getLocation(), 0f, width, height, SCAN_COLOR, FLARE_COLOR, in, full, out, 0.5f, 0.2f);
            flare.setFlickMixValue(0.5f);
            flare.setSmoothDisc();
            this.startingLocation = new Vector2f(ship.getLocation());
            // The destination is checked now, before the ship moves, so the flare path and the
            // sound velocity already use the final point.
            this.targetLocation = getTeleportLocation(Global.getCombatEngine(), ship, initialTargetLocation);
        }
    }

    /**
     * Get a point on the line AB. The point is calculated by interpolating between A and B, using parameter t∈[0,1].
     *
     * @param lineStart A.
     * @param lineEnd B.
     * @param t The parameter of point P, t = 0 gives A, t = 1 gives B.
     * @return Return point P.
     */
    public static Vector2f getPointOnLine(Vector2f lineStart, Vector2f lineEnd, float t) {
        // Each axis is interpolated on its own. For A (0,0), B (100,40) and t 0.25, this gives
        // (25,10).
        return new Vector2f(
                lineStart.x + t * (lineEnd.x - lineStart.x),
                lineStart.y + t * (lineEnd.y - lineStart.y)
        );
    }

    /**
     * Simply check the location.<br/>
     * If it's out of the battle area or inside another ship or asteroid, then try to find a new location nearby.
     *
     * @param engine CombatEngineAPI.
     * @param ship The ship going to teleport.
     * @param initialTargetLocation Location going to determined.
     * @return The appropriate destination of teleportation.
     */
    public static Vector2f getTeleportLocation(CombatEngineAPI engine, ShipAPI ship, Vector2f initialTargetLocation) {
        // A valid candidate is returned as the same vector instance.
        if (isLocationValid(engine, ship, initialTargetLocation)) {
            return initialTargetLocation;
        }

        float collisionRadius = ship.getCollisionRadius();

        WeightedRandomPicker<Vector2f> weightedRandomPicker = new WeightedRandomPicker<>();
        // The search tries rings at 1 to 10 collision radii in 30° steps and returns the first
        // valid point. Closer rings, and lower angles within a ring, win. With radius 100, the
        // first try is 100 units out at 0°.
        for(int tryRangeMult = 1; tryRangeMult <= 10; ++tryRangeMult){
            for(float currentAngle = 0f; currentAngle <= 360f; currentAngle += 30f){
                // The offset is built around the origin and then added in place to the candidate,
                // which turns it into an absolute position.
                Vector2f tryThisLocation = MathUtils.getPoint(ZERO, collisionRadius * tryRangeMult, currentAngle);

                Vector2f.add(initialTargetLocation, tryThisLocation, tryThisLocation);

                // Every tried point is kept with equal weight, before its validity is known. If no
                // ring is valid, the fallback picks one of them at random.
                weightedRandomPicker.add(tryThisLocation);

                if(isLocationValid(engine, ship, tryThisLocation)){
                    return tryThisLocation;
                }
            }
        }

        return weightedRandomPicker.isEmpty() ? initialTargetLocation : weightedRandomPicker.pick();
    }

    /**
     * If the location is out of the battle area or inside another ship or asteroid, then it's invalid.
     *
     * @param engine CombatEngineAPI.
     * @param ship The ship going to teleport.
     * @param location Location going to check.
     * @return If the given location is valid.
     */
    public static boolean isLocationValid(CombatEngineAPI engine, ShipAPI ship, Vector2f location) {
        // The map is treated as centred on the origin. With a width of 16000, any |x| above 8000
        // is rejected.
        if(Math.abs(location.getX()) > Math.abs(engine.getMapWidth() * 0.5F)) {
            return false;
        }
        if(Math.abs(location.getY()) > Math.abs(engine.getMapHeight() * 0.5F)) {
            return false;
        }
        else {
            float collisionRadius = ship.getCollisionRadius();
            // Overlap means the centre distance is less than the sum of the two radii. Fighters
            // and the jumping ship itself are ignored.
            for (ShipAPI block : CombatUtils.getShipsWithinRange(location, collisionRadius)) {
                if (!block.isFighter() && block != ship && MathUtils.getDistance(location, block.getLocation()) < block.getCollisionRadius() + collisionRadius) {
                    return false;
                }
            }
            // Asteroids use the same overlap test as ships.
            for (CombatEntityAPI asteroid : CombatUtils.getAsteroidsWithinRange(location, collisionRadius)) {
                if (MathUtils.getDistance(location, asteroid.getLocation()) < asteroid.getCollisionRadius() + collisionRadius) {
                    return false;
                }
            }

            return true;
        }
    }
}
