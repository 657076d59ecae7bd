/*
 * Checks that the two lateral thrust scripts shove a ship sideways at high speed, then return its
 * speed and deceleration to base values, and can push again after the cooldown. Each test starts a
 * new game with Host.newGame, spawns a ship, installs a system built by the helper and triggers it
 * with useSystem. It then steps simulated time with Host.run or Host.frame before reading
 * velocity, stats or state.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_LateralThrustStats and Moci_LateralThrustStats2. */
class Moci_LateralThrustStatsTest {
    /**
     * Builds a system with a 0.1 s active phase and a 3 s cooldown around the given script and
     * installs it on the ship, so a full use takes about 3.1 s.
     */
    static ShipSystemAPI system(ShipAPI ship, ShipSystemStatsScript script) {
        ShipSystemAPI system = new ShipSystemAPI("Moci_LateralThrustStats", script, null);
        system.chargeActiveDur = 0.1f;
        system.cooldownDur = 3f;
        system.runScriptWhileIdle = true; // it rearms in COOLDOWN
        ship.setSystem(system);
        return system;
    }

    @Test
    void aStandingShipIsPushedToItsLeftThenBrakesBackToItsTopSpeed() {
        Host.newGame();
        ShipAPI ship = Host.ship("lateral_v", 0, new Vector2f()); // facing 90: left is -x
        ShipSystemAPI system = system(ship, new Moci_LateralThrustStats());
        ship.useSystem();
        Host.run(0.5f);
        assertTrue(ship.getVelocity().x < -300f);
        assertEquals(0f, ship.getVelocity().y, 1f);
        // 0.5 + 2.6 = 3.1 s covers the 0.1 s active phase and the 3 s cooldown, so by now the push
        // has been braked to about top speed and the stats are back to 100.
        Host.run(2.6f);
        assertTrue(ship.getVelocity().length() <= 100.5f);
        assertEquals(100f, ship.getMaxSpeed(), 0.01f);
        assertEquals(100f, ship.getMutableStats().getDeceleration().getModifiedValue(), 0.01f);

        Host.run(0.5f); // cooled down: a second use pushes again
        // Zeroing the velocity makes the second push measurable from a standstill.
        ship.getVelocity().set(0f, 0f);
        ship.useSystem();
        Host.run(0.5f);
        assertTrue(ship.getVelocity().x < -300f);
    }

    @Test
    void version2PushesTowardTheHeldStrafeKey() {
        Host.newGame();
        ShipAPI ship = Host.ship("lateral_v", 0, new Vector2f());
        system(ship, new Moci_LateralThrustStats2());
        // Strafe right is held before the use, so the push goes to +x, opposite to the default
        // left push.
        ship.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
        ship.useSystem();
        Host.run(0.5f);
        assertTrue(ship.getVelocity().x > 300f);
    }

    @Test
    void bothPushAgainOnASecondUseWhenTheirScriptDoesNotRunWhileIdle() {
        for (ShipSystemStatsScript script : new ShipSystemStatsScript[]{new Moci_LateralThrustStats(), new Moci_LateralThrustStats2()}) {
            Host.newGame();
            ShipAPI ship = Host.ship("lateral_v", 0, new Vector2f());
            // 3.6 s outlasts the 0.1 s active phase plus the 3 s cooldown, so the system is usable
            // again even though its script did not run while idle.
            system(ship, script).runScriptWhileIdle = false;
            ship.useSystem();
            Host.run(3.6f);
            ship.getVelocity().set(0f, 0f);
            ship.useSystem();
            Host.run(0.5f);
            assertTrue(ship.getVelocity().x < -300f);
        }
    }

    @Test
    void notUsableWhileTheEnginesAreOut() {
        Host.newGame();
        ShipAPI ship = Host.ship("lateral_v", 0, new Vector2f());
        ShipSystemAPI system = system(ship, new Moci_LateralThrustStats());
        // The flameout is given a frame to take hold before the use is tried.
        ship.getEngineController().forceFlameout();
        Host.frame();
        ship.useSystem();
        Host.frame();
        assertEquals(ShipSystemAPI.SystemState.IDLE, system.getState());
    }
}
