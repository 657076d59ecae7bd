/*
 * Checks a system that catches the first hit that would kill the ship. The ship survives at 1 HP
 * and the system starts, using its only charge. While it runs the ship ignores lethal hits and
 * repairs hull and armor. Once the charge is spent and the system is idle again, the next lethal
 * hit kills. The second test puts the same system in the phase cloak slot. lethalHit() applies one
 * very large high-explosive hit, and determination() builds the one-charge system with short phase
 * times.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_Great_DeterminationTest {
    static void lethalHit(ShipAPI ship) {
        // 1e5 damage is far beyond the hull here, so every call is lethal unless the system steps
        // in.
        Global.getCombatEngine().applyDamage(ship, ship.getLocation(), 1e5f, DamageType.HIGH_EXPLOSIVE, 0f, true, false, null);
    }

    /** One charge: 3 s in, 0.5 s active, 0.5 s out, 1 s cooldown. */
    static ShipSystemAPI determination() {
        ShipSystemAPI system = new ShipSystemAPI("Moci_greatdetermination", new Moci_Great_Determination(), null);
        // A single charge, so only the first lethal hit can be caught.
        system.maxAmmo = 1;
        system.chargeUpDur = 3f;
        system.chargeActiveDur = 0.5f;
        system.chargeDownDur = 0.5f;
        system.cooldownDur = 1f;
        return system;
    }

    @Test
    void theFirstLethalHitLeavesOneHpStartsTheSystemAndItRepairsOnceOnly() {
        Host.newGame();
        ShipAPI ship = Host.ship("determined_v", 0, new Vector2f());
        ShipSystemAPI system = determination();
        ship.setSystem(system);
        Host.frame(); // the idle system is polled once, never used

        lethalHit(ship);
        // The armor cell under the ship's centre, read now so a later value can show the repair.
        int[] cell = ship.getArmorGrid().getCellAtLocation(ship.getLocation());
        float armorLeft = ship.getArmorGrid().getArmorValue(cell[0], cell[1]);
        assertTrue(ship.isAlive());
        assertEquals(1f, ship.getHitpoints(), 0.001f);
        assertEquals(ShipSystemAPI.SystemState.IN, system.getState());
        // The interception used the only charge.
        assertEquals(0, system.getAmmo());

        // At 2 s into the 3 s charge-up, so the system is still ramping in when the next hit
        // lands.
        Host.run(2f);
        lethalHit(ship); // immune while the system ramps in
        assertTrue(ship.isAlive());
        // 400 after 2 s and +80 in 0.4 s in the other test both fit 200 HP a second, a fifth of a
        // 1000 max hull.
        assertEquals(400f, ship.getHitpoints(), 60f); // a fifth of max hull a second
        assertTrue(ship.getArmorGrid().getArmorValue(cell[0], cell[1]) > armorLeft);

        // At 5.5 s, past the 5 s of in, active, out and cooldown.
        Host.run(3.5f);
        assertEquals(ShipSystemAPI.SystemState.IDLE, system.getState());
        lethalHit(ship); // no charge left: the hit goes through
        assertFalse(ship.isAlive());
    }

    @Test
    void inThePhaseCloakSlotTheLethalHitStartsThatSystemAndItKeepsRepairingWhileActive() {
        Host.newGame();
        ShipAPI ship = Host.ship("determined_v", 0, new Vector2f());
        ShipSystemAPI system = determination();
        // Fitted as the phase cloak instead of the ship system; the lethal hit must start it
        // there.
        ship.setPhaseCloak(system);
        Host.frame();
        lethalHit(ship);
        assertEquals(ShipSystemAPI.SystemState.IN, system.getState());
        // At 3.05 s, just past the 3 s charge-up, so the system has entered its active phase.
        Host.run(3.05f);
        assertEquals(ShipSystemAPI.SystemState.ACTIVE, system.getState());
        float hull = ship.getHitpoints();
        Host.run(0.4f);
        assertEquals(hull + 80f, ship.getHitpoints(), 30f); // still a fifth of max hull a second
    }
}
