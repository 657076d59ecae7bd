/*
 * Checks that phasing with the phase crossing cloak ends in a damaging burst when the ship has the
 * Moci_PhaseShiftArmor hull mod, and in none without it. A shared helper runs the whole jump, with
 * one target ahead in reach of the burst and one behind out of it. The tests then read the
 * targets' hull points and the engine's particle and explosion counters.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_PhaseCrossing_SimpleTest {
    ShipAPI ship, near, far;

    /**
     * The cloak has a 1 s charge-up, no active time and a 0.5 s charge-down. So by 0.5 + 1.1 = 1.6
     * s it has passed into its 1 s cooldown, and the ship, moving at 100 per second, is fully
     * visible again.
     */
    void jump(String... hullMods) {
        Host.newGame();
        ship = Host.ship("nadesico_v", 0, new Vector2f(), hullMods);
        ShipSystemAPI cloak = new ShipSystemAPI("Moci_phasecrossing", new Moci_PhaseCrossing_Simple(), null);
        cloak.chargeUpDur = 1f;
        cloak.chargeActiveDur = 0f;
        cloak.chargeDownDur = 0.5f;
        cloak.cooldownDur = 1f;
        ship.setPhaseCloak(cloak);
        near = Host.ship("target_v", 1, new Vector2f(0f, 450f));
        far = Host.ship("target_v", 1, new Vector2f(0f, -600f));
        ship.getVelocity().set(0f, 100f);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        Host.run(0.5f);
        assertTrue(ship.isPhased());
        // Halfway through the 1 s charge-up the ship is at half alpha.
        assertEquals(0.5f, ship.getAlphaMult(), 0.05f);
        Host.run(1.1f);
        assertEquals(ShipSystemAPI.SystemState.COOLDOWN, cloak.getState());
        assertEquals(1f, ship.getAlphaMult(), 0.05f);
    }

    @Test
    void withPhaseShiftArmorTheJumpEndsInABurstWhereTheOutPhaseBegan() {
        jump("Moci_PhaseShiftArmor");
        // recorded at about (0, 100) as OUT began; the ship has moved on to about (0, 160)
        assertTrue(near.getHitpoints() < near.getMaxHitpoints());
        assertEquals(far.getMaxHitpoints(), far.getHitpoints()); // 700 away: outside the 400 blast
        assertTrue(Global.getCombatEngine().particleCount >= 200);
    }

    @Test
    void withoutTheArmorNoBurst() {
        jump();
        CombatEngineAPI engine = Global.getCombatEngine();
        assertEquals(near.getMaxHitpoints(), near.getHitpoints());
        assertEquals(0, engine.explosionCount);
    }
}
