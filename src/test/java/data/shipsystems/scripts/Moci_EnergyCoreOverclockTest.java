/*
 * Checks an overclock system for energy weapons. While it runs, energy rate of fire is ×1.5 and
 * energy flux cost is halved; both return to normal once it ends. The flux saved becomes a debt
 * that is added back later at a third of what remains each second. With the "safetyoverrides" hull
 * mod the rate bonus stays but there is no discount and no debt. setUp makes the laser an energy
 * weapon costing 10 flux and removes the hull's dissipation. spawn() builds the ship with the
 * system and holds the trigger from the start.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_EnergyCoreOverclockTest {
    ShipAPI ship;
    ShipSystemAPI system;

    @BeforeEach
    void setUp() {
        Host.newGame();
        Global.getSettings().getWeaponSpec("laser").type = WeaponAPI.WeaponType.ENERGY;
        Global.getSettings().getWeaponSpec("laser").fluxCostToFire = 10f;
        Global.getSettings().getVariant("overclock_v").addWeapon("WS1", "laser");
        // With no dissipation, flux changes only through shots and debt repayment, so readings can
        // be compared directly.
        Global.getSettings().getHullSpec("overclock").fluxDissipation = 0f;
    }

    void spawn(String... hullMods) {
        ship = Host.ship("overclock_v", 0, new Vector2f(), hullMods);
        system = new ShipSystemAPI("Moci_energycore", new Moci_EnergyCoreOverclock(), null);
        // 0.5 s in, 1 s active and 0.5 s out: the system is off again 2 s after use.
        system.chargeUpDur = 0.5f;
        system.chargeActiveDur = 1f;
        system.chargeDownDur = 0.5f;
        system.cooldownDur = 5f;
        // Without this the script would not run while the system is idle, so the debt could not be
        // repaid.
        system.runScriptWhileIdle = true; // the flux debt is repaid while the system is off
        ship.setSystem(system);
        ship.getAllWeapons().get(0).hostSetTrigger(true);
    }

    @Test
    void overclocksEnergyWeaponsAtHalfFluxThenRepaysTheDebtAThirdPerSecond() {
        spawn();
        MutableShipStatsAPI stats = ship.getMutableStats();
        ship.useSystem();
        // At 1 s the system is half a second into its active phase.
        Host.run(1f);
        assertEquals(1.5f, stats.getEnergyRoFMult().getModifiedValue(), 0.001f);
        assertEquals(50f, stats.getEnergyWeaponFluxCostMod().computeEffective(100f), 0.01f);
        // At 2 s the system has just ended, so both stats should be back to normal.
        Host.run(1f);
        ship.getAllWeapons().get(0).hostSetTrigger(false);
        assertEquals(1f, stats.getEnergyRoFMult().getModifiedValue(), 0.001f);
        assertEquals(100f, stats.getEnergyWeaponFluxCostMod().computeEffective(100f), 0.01f);
        // one 10-flux shot (1 s cooldown) in the full-level second: a debt of the 5 saved, repaid at a third per second
        float before = ship.getFluxTracker().getCurrFlux();
        Host.run(3f);
        float repaid = ship.getFluxTracker().getCurrFlux() - before;
        // Repaying a third of what remains each second gives exponential decay: after 3 s a share
        // of e^-1 is left, so 5 × (1 − 0.368) ≈ 3.16 has been repaid.
        assertEquals(5f * (1f - (float) Math.exp(-1.0)), repaid, 0.3f);
        // After 30 more seconds, about 5 × e^-11 is left, too little to show.
        Host.run(30f);
        float all = ship.getFluxTracker().getCurrFlux();
        Host.run(1f);
        assertEquals(all, ship.getFluxTracker().getCurrFlux(), 0.5f); // nothing left to repay
    }

    @Test
    void safetyOverridesGetNoDiscountAndNoDebt() {
        spawn("safetyoverrides");
        ship.useSystem();
        Host.run(1f);
        assertEquals(1.5f, ship.getMutableStats().getEnergyRoFMult().getModifiedValue(), 0.001f);
        assertEquals(100f, ship.getMutableStats().getEnergyWeaponFluxCostMod().computeEffective(100f), 0.01f);
        // Four more seconds take the run well past the system's end at 2 s, long enough for any
        // repayment to show up.
        Host.run(4f);
        assertEquals(0f, ship.getFluxTracker().getCurrFlux(), 0.001f);
    }
}
