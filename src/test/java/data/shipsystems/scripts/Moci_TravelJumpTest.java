/*
 * Checks that the first use of the travel jump hides the ship, raises its speed and moves it ahead
 * once the charge-down begins. A later use only raises speed. The system runs 0.5 s up, 0.5 s
 * active and 0.5 s down, with a 1 s cooldown.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_TravelJumpTest {
    @Test
    void theFirstUseHidesTheShipAndLandsItAheadThenOnlyBoostsSpeed() {
        Host.newGame();
        ShipAPI ship = Host.ship("jumper_v", 0, new Vector2f()); // facing 90
        ShipSystemAPI system = new ShipSystemAPI("Moci_traveljump", new Moci_TravelJump(), null);
        system.chargeUpDur = 0.5f;
        system.chargeActiveDur = 0.5f;
        system.chargeDownDur = 0.5f;
        system.cooldownDur = 1f;
        ship.setSystem(system);

        ship.useSystem();
        // 0.8 s is 0.3 s into the active phase: the ship is invisible and its max speed is 700.
        Host.run(0.8f);
        assertEquals(0f, ship.getAlphaMult(), 0.001f);
        assertEquals(700f, ship.getMaxSpeed(), 1f);
        while (system.getState() != ShipSystemAPI.SystemState.OUT) Host.frame();
        // the first OUT frame lands it (100 + 400) * 1.5 s = 750 ahead (a quarter of the map height caps it at the start)
        assertEquals(0f, ship.getLocation().x, 0.5f);
        assertEquals(750f, ship.getLocation().y, 0.5f);
        assertEquals(1f, ship.getAlphaMult(), 0.001f);
        Host.run(0.6f);
        assertEquals(100f, ship.getMaxSpeed(), 0.01f);

        // Charge-down ended at 1.5 s and the cooldown runs to 2.5 s; this step passes that point
        // so the system can be used again.
        Host.run(1.1f);
        Vector2f before = new Vector2f(ship.getLocation());
        ship.useSystem();
        // At the same point of the second use the ship stays visible while the speed boost still
        // applies.
        Host.run(0.8f);
        assertEquals(1f, ship.getAlphaMult(), 0.001f);
        assertEquals(700f, ship.getMaxSpeed(), 1f);
        Host.run(0.4f);
        assertTrue(Vector2f.sub(ship.getLocation(), before, null).length() < 300f); // no second jump
    }
}
