/*
 * Checks when the point defense AI uses its system: it needs a number of enemy missiles near the
 * ship, and more of them when flux is high. Each case builds a fresh game with a 400-range PD
 * laser and zero flux dissipation, so the flux level that is set holds. It then adds the given
 * number of missiles and reports whether the system left IDLE after 1.1 s.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_PointDefenseAITest {
    /** Whether the AI used the system with this many enemy missiles 550 units off (PD range 400 + 200) at this flux level. */
    static boolean usedAgainst(int missiles, float fluxLevel) {
        Host.newGame();
        WeaponSpecAPI pd = Global.getSettings().getWeaponSpec("pd_laser");
        pd.maxRange = 400f;
        pd.aiHints.add(WeaponAPI.AIHints.PD);
        Global.getSettings().getVariant("pd_v").addWeapon("WS1", "pd_laser");
        Global.getSettings().getHullSpec("pd").fluxDissipation = 0f;
        ShipAPI ship = Host.ship("pd_v", 0, new Vector2f());
        ShipSystemAPI system = new ShipSystemAPI("Moci_pointdefense", null, new Moci_PointDefenseAI());
        system.cooldownDur = 5f;
        ship.setSystem(system);
        // Flux is set as a fraction of max flux, so 0.95 puts it at 95%.
        ship.getFluxTracker().setCurrFlux(fluxLevel * ship.getFluxTracker().getMaxFlux());
        for (int i = 0; i < missiles; i++) {
            MissileAPI m = new MissileAPI(new ProjectileSpecAPI("missile"), null, null, new DamageAPI(100f, DamageType.HIGH_EXPLOSIVE), 100f);
            m.setOwner(1);
            // The missiles are stacked 10 units apart at x = 550, so all are about the same
            // distance from the ship.
            m.getLocation().set(550f, i * 10f);
            Global.getCombatEngine().addEntity(m);
        }
        Host.ship("far_v", 1, new Vector2f(0f, 700f)); // an enemy cruiser beyond 600 does not count
        Global.getSettings().getHullSpec("far").hullSize = ShipAPI.HullSize.CRUISER;
        Host.run(1.1f);
        return system.getState() != ShipSystemAPI.SystemState.IDLE;
    }

    @Test
    void usesTheSystemAgainstEnoughMissilesAndNotFewer() {
        // At zero flux four missiles trigger the system and three do not.
        assertTrue(usedAgainst(4, 0f));
        assertFalse(usedAgainst(3, 0f));
    }

    @Test
    void atHighFluxItTakesMore() {
        assertFalse(usedAgainst(5, 0.95f));
        // At 95% flux five missiles are not enough and six are.
        assertTrue(usedAgainst(6, 0.95f));
    }
}
