/*
 * Uses the ship system when enough hostile ships or missiles crowd the ship, and demands more of
 * them once flux runs high. Every half to one second, while the ship is alive and the system is
 * idle and has ammo, it rebuilds the detection radius from the longest point-defence weapon range
 * plus 200. It then tallies every enemy ship and missile within that radius, measured centre to
 * centre, by class. Finally shouldActivateSystem compares the tallies with one of two sets of
 * thresholds, chosen by flux level.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class Moci_PointDefenseAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private ShipSystemAPI system;
    private CombatEngineAPI engine;

    private final IntervalUtil tracker = new IntervalUtil(0.5f, 1f);

    private static final float TRIGGER_DISTANCE = 200f;
    /**
     * Flux level is a fraction of capacity; from 0.9 up the high thresholds apply.
     */
    private static final float LOW_FLUX_THRESHOLD = 0.9f;

    /**
     * E.g. a longest PD range of 600 gives 800; a ship with no PD weapon still detects out to 200.
     */
    private float detectionRange = 0f;

    private static final int LOW_CAPITAL_THRESHOLD = 1;
    private static final int LOW_ESCORT_THRESHOLD = 2;
    private static final int LOW_MISSILE_THRESHOLD = 4;

    private static final int HIGH_CAPITAL_THRESHOLD = 2;
    private static final int HIGH_ESCORT_THRESHOLD = 3;
    private static final int HIGH_MISSILE_THRESHOLD = 6;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;

        updateDetectionRange();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine.isPaused() || ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }

        // The interval is advanced before the system checks, so it keeps running while the system
        // is busy.
        tracker.advance(amount);
        if (!tracker.intervalElapsed()) {
            return;
        }

        if (system.isActive() || system.isCoolingDown()) {
            return;
        }

        // Skipped when out of charges, so useSystem is never tried without ammo.
        if (system.isOutOfAmmo()) {
            return;
        }

        // Recomputed on each check, so PD range changes during combat are picked up.
        updateDetectionRange();

        ThreatLevel threat = assessThreatLevel();

        if (shouldActivateSystem(threat)) {
            ship.useSystem();
        }
    }

    private void updateDetectionRange() {
        float maxRange = 0f;

        for (WeaponAPI w : ship.getAllWeapons()) {
            if (isPointDefenseWeapon(w)) {
                maxRange = Math.max(maxRange, w.getRange());
            }
        }

        detectionRange = maxRange + TRIGGER_DISTANCE;
    }

    private ThreatLevel assessThreatLevel() {
        ThreatLevel threat = new ThreatLevel();

        // Fighters are in the ship list, so they count as escorts; own and neutral (100) entities
        // and hulks are skipped.
        List<CombatEntityAPI> entities = new ArrayList<>(engine.getShips());
        // Copied into a new list so ships and missiles can be walked in one loop.
        entities.addAll(engine.getMissiles());

        for (CombatEntityAPI entity : entities) {
            if (entity.getOwner() == ship.getOwner() || entity.getOwner() == 100 || (entity instanceof ShipAPI && ((ShipAPI) entity).isHulk())) {
                continue;
            }

            float distance = Misc.getDistance(ship.getLocation(), entity.getLocation());
            if (distance > detectionRange) {
                continue;
            }

            if (entity instanceof ShipAPI) {
                ShipAPI enemyShip = (ShipAPI) entity;
                ShipAPI.HullSize size = enemyShip.getHullSize();

                // Cruisers count with capitals; hull sizes outside both groups are not counted.
                if (size == ShipAPI.HullSize.CAPITAL_SHIP || size == ShipAPI.HullSize.CRUISER) {
                    threat.capitalCount++;
                } else if (size == ShipAPI.HullSize.DESTROYER || size == ShipAPI.HullSize.FRIGATE || size == ShipAPI.HullSize.FIGHTER) {
                    threat.escortCount++;
                }
            } else if (entity instanceof MissileAPI) {
                threat.missileCount++;
            }
        }

        return threat;
    }

    private boolean shouldActivateSystem(ThreatLevel threat) {
        // Meeting any single threshold is enough. E.g. one cruiser and two missiles: at flux 0.5
        // the cruiser alone passes; at 0.95 none of 2 capitals, 3 escorts or 6 missiles is met, so
        // the system stays off.
        float fluxLevel = ship.getFluxTracker().getFluxLevel();

        if (fluxLevel < LOW_FLUX_THRESHOLD) {
            return threat.capitalCount >= LOW_CAPITAL_THRESHOLD
                    || threat.escortCount >= LOW_ESCORT_THRESHOLD
                    || threat.missileCount >= LOW_MISSILE_THRESHOLD;
        } else {
            return threat.capitalCount >= HIGH_CAPITAL_THRESHOLD
                    || threat.escortCount >= HIGH_ESCORT_THRESHOLD
                    || threat.missileCount >= HIGH_MISSILE_THRESHOLD;
        }
    }

    private boolean isPointDefenseWeapon(WeaponAPI weapon) {
        // Any one of the three PD hints qualifies a weapon.
        return weapon.hasAIHint(WeaponAPI.AIHints.PD)
                || weapon.hasAIHint(WeaponAPI.AIHints.PD_ALSO)
                || weapon.hasAIHint(WeaponAPI.AIHints.PD_ONLY);
    }

    /**
     * Fresh counts built for each check and never kept between checks.
     */
    private static class ThreatLevel {
        int capitalCount = 0;
        int escortCount = 0;
        int missileCount = 0;
    }
}
