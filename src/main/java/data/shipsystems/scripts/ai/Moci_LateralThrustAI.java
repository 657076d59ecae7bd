/*
 * Triggers the ship's lateral-thrust system when at least two hostile projectiles look set to
 * strike the ship. The game calls init once and then advance every frame. Advance checks only
 * every half second while the system is idle, and at least two seconds of combat time must pass
 * between activations. Each check scans every projectile and keeps those within 500 units of the
 * hull that willProjectileHitShip judges to be on course. It then fires through whichever slot
 * init bound, the regular system or the phase cloak.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_LateralThrustAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    /**
     * True when the system was found in the phase-cloak slot, which makes activateSystem send the
     * cloak toggle command instead of calling useSystem.
     */
    private boolean phaseCloak = false;
    private static final String SYSTEM_ID = "Moci_LateralThrustStats"; // System ID
    private IntervalUtil tracker = new IntervalUtil(0.5f, 0.5f);
    /**
     * Starts at zero, so no activation can happen before two seconds of combat time have passed.
     */
    private float lastActivationTime = 0f;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.engine = engine;

        // The regular system slot wins if both slots carry the ID; if neither does, system stays
        // null and advance returns at once on every frame.
        if (system != null && SYSTEM_ID.equals(system.getId())) {
            this.system = system;
        } else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
            this.system = ship.getPhaseCloak();
            phaseCloak = true;
        }
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        if (system == null) {
            return;
        }

        if (system.isActive() || system.isCoolingDown()) {
            return;
        }

        // This sits after the active and cooldown checks, so the interval only builds up while the
        // system is idle.
        tracker.advance(amount);
        if (!tracker.intervalElapsed()) {
            return;
        }

        float currentTime = engine.getTotalElapsedTime(false);
        if (currentTime - lastActivationTime < 2f) {
            return;
        }

        if (ship.isHulk() || ship.getEngineController().isFlamedOut()) {
            return;
        }

        int nearbyThreats = 0;

        for (DamagingProjectileAPI proj : engine.getProjectiles()) {
            if (proj.getOwner() == ship.getOwner() || proj.didDamage() || proj.isFading()) {
                continue;
            }

            // The gap is measured to the hull bounds, falling back to centre distance minus
            // collision radius; a projectile already inside the bounds is clamped to zero and
            // still counts.
            Vector2f nearestPointOnShip = CollisionUtils.getNearestPointOnBounds(proj.getLocation(), ship);
            float distance;
            if (nearestPointOnShip != null) {
                distance = MathUtils.getDistance(nearestPointOnShip, proj.getLocation());
            } else {
                distance = MathUtils.getDistance(ship.getLocation(), proj.getLocation()) - ship.getCollisionRadius();
            }
            distance = Math.max(0f, distance);

            if (distance <= 500f && willProjectileHitShip(proj, ship)) {
                nearbyThreats++;
            }
        }

        // Two or more on-course projectiles are needed; a single shot never triggers the system.
        if (nearbyThreats >= 2) {
            activateSystem();
            lastActivationTime = currentTime;
        }
    }

    private void activateSystem() {
        if (phaseCloak) {
            ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        } else {
            ship.useSystem();
        }
    }

    /**
     * Projects the projectile's straight path past the ship centre. E.g. projectile at (0,0)
     * moving (100,0), ship at (300,50) with radius 100: heading is 9.5 degrees off, under 45; the
     * nearest point on the path is (300,0), 50 from centre, under 120, so true.
     */
    private boolean willProjectileHitShip(DamagingProjectileAPI proj, ShipAPI ship) {
        Vector2f projLoc = proj.getLocation();
        Vector2f shipLoc = ship.getLocation();
        Vector2f projVel = proj.getVelocity();

        // A projectile with no velocity counts as a hit, since no heading can be tested.
        if (projVel == null || (projVel.x == 0 && projVel.y == 0)) {
            return true;
        }

        Vector2f toShip = Vector2f.sub(shipLoc, projLoc, null);
        float angleToShip = (float) Math.toDegrees(Math.atan2(toShip.y, toShip.x));
        float projAngle = (float) Math.toDegrees(Math.atan2(projVel.y, projVel.x));
        float angleDiff = Math.abs(MathUtils.getShortestRotation(projAngle, angleToShip));

        if (angleDiff > 45f) {
            return false;
        }

        float projSpeed = projVel.length();
        if (projSpeed < 1f) {
            return true;
        }

        Vector2f projDir = new Vector2f(projVel.x / projSpeed, projVel.y / projSpeed);
        float projection = toShip.x * projDir.x + toShip.y * projDir.y;

        if (projection < 0) {
            return false;
        }

        Vector2f closestPoint = new Vector2f(
                projLoc.x + projDir.x * projection,
                projLoc.y + projDir.y * projection
        );

        float closestDistance = MathUtils.getDistance(closestPoint, shipLoc);
        // The 20% margin also counts near misses that pass just outside the collision radius.
        float safetyMargin = ship.getCollisionRadius() * 1.2f;

        return closestDistance < safetyMargin;
    }
}
