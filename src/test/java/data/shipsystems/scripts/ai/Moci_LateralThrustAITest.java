/*
 * Checks the lateral thrust AIs. The first uses the system when two enemy shots are closing on the
 * ship, but not for a single one or for shots flying past. The second pushes the ship away from
 * shots on its left. The spawn helper installs a stats script and an AI on the ship. Shots are
 * slow enemy projectiles, so they stay near their start for the length of a test.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import data.shipsystems.scripts.Moci_LateralThrustStats;
import data.shipsystems.scripts.Moci_LateralThrustStats2;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_LateralThrustAI and Moci_LateralThrustAI2. */
class Moci_LateralThrustAITest {
    ShipAPI ship;
    ShipSystemAPI system;

    /**
     * Uses the same timings as the stats tests: 0.1 s active, 3 s cooldown, and the script runs
     * while idle.
     */
    void spawn(ShipSystemStatsScript script, ShipSystemAIScript ai) {
        Host.newGame();
        ship = Host.ship("lateral_v", 0, new Vector2f()); // facing 90
        system = new ShipSystemAPI("Moci_LateralThrustStats", script, ai);
        system.chargeActiveDur = 0.1f;
        system.cooldownDur = 3f;
        system.runScriptWhileIdle = true;
        ship.setSystem(system);
    }

    /** A slow enemy shot at (x, y) flying at the given angle. */
    static void shot(float x, float y, float angle) {
        DamagingProjectileAPI p = new DamagingProjectileAPI(new ProjectileSpecAPI("shot"), null, null, new DamageAPI(100f, DamageType.KINETIC), 100f);
        p.setOwner(1);
        p.getLocation().set(x, y);
        // Velocity is the unit vector of the angle times 20, so angle 0 flies toward +x and 90
        // toward +y.
        p.getVelocity().set((float) Math.cos(Math.toRadians(angle)) * 20f, (float) Math.sin(Math.toRadians(angle)) * 20f);
        Global.getCombatEngine().addEntity(p);
    }

    @Test
    void dodgesWhenTwoShotsAreComingButNotForOneOrForShotsFlyingPast() {
        spawn(new Moci_LateralThrustStats(), new Moci_LateralThrustAI());
        // Flying at 180 from (300, 0), this shot heads straight at the ship.
        shot(300f, 0f, 180f);
        shot(0f, 400f, 90f); // flying away
        shot(-300f, 300f, 0f); // passes 300 units off the ship
        Host.run(2.6f);
        assertEquals(ShipSystemAPI.SystemState.IDLE, system.getState());
        // A second shot now closes from below, flying +y toward the ship, which makes two.
        shot(0f, -300f, 90f);
        Host.run(0.6f);
        assertNotEquals(ShipSystemAPI.SystemState.IDLE, system.getState());
    }

    @Test
    void version2StrafesAwayFromShotsOnTheLeft() {
        spawn(new Moci_LateralThrustStats2(), new Moci_LateralThrustAI2());
        // Both shots sit 300 units to the left and fly toward +x, at the ship.
        shot(-300f, 10f, 0f);
        shot(-300f, -10f, 0f);
        while (system.getState() == ShipSystemAPI.SystemState.IDLE) Host.frame(); // from 2 s into combat
        Host.run(0.5f);
        assertTrue(ship.getVelocity().x > 300f); // pushed to the right, away from them
    }
}
