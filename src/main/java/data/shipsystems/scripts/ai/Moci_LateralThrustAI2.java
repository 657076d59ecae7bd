/*
 * Uses the same threat test as the single-purpose lateral thrust AI, but also steers the burst. It
 * activates the ship's lateral-thrust system when at least two hostile projectiles within 500
 * units are judged on course to hit, and first orders a strafe away from them. Advance runs every
 * frame but checks only every half second while the system is idle, with two seconds of combat
 * time required between activations. Each qualifying projectile adds its offset from the ship
 * centre to a running sum, whose direction decideStrafeDirection compares with the ship's facing.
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

public class Moci_LateralThrustAI2 implements ShipSystemAIScript {
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    /**
     * True when the system sits in the phase-cloak slot, so activateSystem toggles the cloak
     * instead of calling useSystem.
     */
    private boolean phaseCloak = false;
    private static final String SYSTEM_ID = "Moci_LateralThrustStats"; // System ID
    private IntervalUtil tracker = new IntervalUtil(0.5f, 0.5f);
    /**
     * Starts at zero, so nothing fires within the first two seconds of combat time.
     */
    private float lastActivationTime = 0f;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.engine = engine;

        // The regular system slot wins if both carry the ID; with neither, system stays null and
        // advance does nothing.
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

        // Placed after the active and cooldown checks, so the half-second interval only runs while
        // the system is idle.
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
        // Sum of ship-to-projectile offsets for counted threats; only its direction matters later.
        Vector2f avgThreatDir = new Vector2f(0, 0);

        for (DamagingProjectileAPI proj : engine.getProjectiles()) {
            if (proj.getOwner() == ship.getOwner() || proj.didDamage() || proj.isFading()) {
                continue;
            }

            // Distance to the hull bounds, or centre distance minus collision radius as a
            // fallback; projectiles inside the bounds clamp to zero.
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

                Vector2f toProj = Vector2f.sub(proj.getLocation(), ship.getLocation(), null);
                avgThreatDir.x += toProj.x;
                avgThreatDir.y += toProj.y;
            }
        }

        if (nearbyThreats >= 2) {
            // Dividing by the count scales the vector but keeps its angle: threats at (100,0) and
            // (0,100) from the ship sum to (100,100) and average to (50,50), both 45 degrees.
            avgThreatDir.x /= nearbyThreats;
            avgThreatDir.y /= nearbyThreats;

            // The strafe command is issued before the system activates in the same frame.
            decideStrafeDirection(avgThreatDir);
            activateSystem();
            lastActivationTime = currentTime;
        }
    }

    /**
     * Strafes to the side opposite the threats relative to facing: a threat to the left (positive
     * rotation) gives STRAFE_RIGHT, and anything else, including straight ahead or behind, gives
     * STRAFE_LEFT.
     */
    private void decideStrafeDirection(Vector2f threatDir) {
        float shipFacing = ship.getFacing();
        // threatAngle is in world degrees; getShortestRotation gives the signed turn from facing
        // to it, between -180 and 180. E.g. facing 90 with threats at 180 gives +90, so
        // STRAFE_RIGHT.
        float threatAngle = (float) Math.toDegrees(Math.atan2(threatDir.y, threatDir.x));

        float relativeAngle = MathUtils.getShortestRotation(shipFacing, threatAngle);

        if (relativeAngle > 0) {
            ship.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
        } else {
            ship.giveCommand(ShipCommand.STRAFE_LEFT, null, 0);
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
     * Projects the projectile's straight path past the ship centre. E.g. at (0,0) moving (100,0)
     * with the ship at (300,50) and radius 100: 9.5 degrees off heading, nearest path point
     * (300,0) is 50 from centre, under 120, so true.
     */
    private boolean willProjectileHitShip(DamagingProjectileAPI proj, ShipAPI ship) {
        Vector2f projLoc = proj.getLocation();
        Vector2f shipLoc = ship.getLocation();
        Vector2f projVel = proj.getVelocity();

        // A motionless projectile counts as a hit, since it has no heading to test.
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
        float safetyMargin = ship.getCollisionRadius() * 1.2f;

        return closestDistance < safetyMargin;
    }
}
