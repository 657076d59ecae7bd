/*
 * Fires the lidar array system whenever the AI's current target is both within reach of the ship's
 * longest main gun and inside a 90-degree cone around its facing. Init binds the system from the
 * regular or phase-cloak slot. It also collects the weapons in slots whose ID starts with MAINGUN_
 * and fixes the reach once from the longest of them. Advance then tests the target at random
 * intervals of half a second to one second.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class Moci_LidararraySystemAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private ShipSystemAPI system;
    private ShipwideAIFlags flags;
    private CombatEngineAPI engine;
    private boolean phaseCloak = false;
    /**
     * Each interval's length is drawn between 0.5 and 1 second.
     */
    private IntervalUtil tracker = new IntervalUtil(0.5f, 1f);
    private float sinceLast = 0f;

    private static final String MAIN_GUN_SLOT = "MAINGUN_";
    private static final String SYSTEM_ID = "Moci_lidararray";
    private Set<WeaponAPI> mainGuns = new HashSet<>();
    /**
     * Set only in init, so range changes after init are not seen.
     */
    private float systemRange = 0f;
    /**
     * Full width of the cone, split evenly on both sides of the facing.
     */
    private static final float MAX_FIRING_ARC = 90f;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.flags = flags;
        this.engine = engine;

        if (system != null && SYSTEM_ID.equals(system.getId())) {
            this.system = system;
        } else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
            this.system = ship.getPhaseCloak();
            phaseCloak = true;
        }

        cacheMainGuns();
        calculateSystemRange();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        // The timers advance before the early returns, so the interval keeps running while the
        // system is active or there is no target.
        tracker.advance(amount);
        sinceLast += amount;

        if (engine == null || engine.isPaused() || system.isActive() || target == null) {
            return;
        }

        if (tracker.intervalElapsed()) {
            boolean targetInRange = isTargetInRange(target);
            boolean targetInArc = isTargetInArc(target);

            if (targetInRange && targetInArc) {
                activateSystem();
            }
        }
    }

    /**
     * Matches on the slot ID prefix, not the weapon type, so any weapon mounted in such a slot is
     * included.
     */
    private void cacheMainGuns() {
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.getSlot().getId().startsWith(MAIN_GUN_SLOT)) {
                mainGuns.add(weapon);
            }
        }
    }

    private void calculateSystemRange() {
        WeaponAPI farthestRangeGun = findFarthestRangeGun();
        if (farthestRangeGun != null) {
            // With no main gun found, range stays zero, and only a target whose centre is closer
            // than its own collision radius passes the range test.
            systemRange = farthestRangeGun.getRange();
        } else {
            systemRange = 0f;
        }
    }

    private WeaponAPI findFarthestRangeGun() {
        WeaponAPI farthestRangeGun = null;
        // Starting at zero skips guns with zero range; on ties the first one met is kept, and the
        // order of a HashSet is not fixed.
        float maxRange = 0f;

        for (WeaponAPI weapon : mainGuns) {
            float weaponRange = weapon.getRange();
            if (weaponRange > maxRange) {
                maxRange = weaponRange;
                farthestRangeGun = weapon;
            }
        }

        return farthestRangeGun;
    }

    private boolean isTargetInRange(ShipAPI target) {
        float distance = Misc.getDistance(ship.getLocation(), target.getLocation());
        // The target's radius extends the reach: with range 1000 and radius 150, a centre 1100
        // away passes.
        return distance < systemRange + target.getCollisionRadius();
    }

    private boolean isTargetInArc(ShipAPI target) {
        float shipFacing = ship.getFacing();
        Vector2f targetLocation = target.getLocation();
        return Misc.isInArc(shipFacing, MAX_FIRING_ARC, ship.getLocation(), targetLocation);
    }

    private void activateSystem() {
        if (phaseCloak) {
            ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        } else {
            ship.useSystem();
        }
        // Reset on every activation attempt, though nothing reads it.
        sinceLast = 0f;
    }
}
