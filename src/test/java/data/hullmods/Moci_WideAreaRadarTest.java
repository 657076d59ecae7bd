/*
 * Tests Moci_WideAreaRadar on a carrier hull given a front shield. With the mod the shield is
 * gone, a sight of 2000 becomes 3000, a wing range of 4000 becomes 8000, and the zero-flux speed
 * boost and vent rate read 0.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_WideAreaRadarTest {
    @Test
    void widensSightAndFighterRangeButTakesShieldVentAndZeroFluxBoost() {
        Host.newGame();
        Host.hullMod("Moci_WideAreaRadar", new Moci_WideAreaRadar());
        Global.getSettings().getHullSpec("carrier").shieldType = ShieldAPI.ShieldType.FRONT;
        Global.getSettings().getHullSpec("carrier").shieldArc = 120f;
        // Built without the mod first, to show the hull does have a shield, so the null below is
        // the mod's doing.
        assertNotNull(Host.ship("carrier_v", 0, new Vector2f()).getShield());
        ShipAPI ship = Host.ship("carrier_v", 0, new Vector2f(), "Moci_WideAreaRadar");
        MutableShipStatsAPI s = ship.getMutableStats();
        assertNull(ship.getShield());
        assertEquals(3000f, s.getSightRadiusMod().computeEffective(2000f), 0.01f);
        assertEquals(8000f, s.getFighterWingRange().computeEffective(4000f), 0.01f);
        // A base of 50 must still read 0, so the boost is cancelled rather than merely left unset.
        s.getZeroFluxSpeedBoost().setBaseValue(50f);
        assertEquals(0f, s.getZeroFluxSpeedBoost().getModifiedValue(), 0.001f);
        assertEquals(0f, s.getVentRateMult().getModifiedValue(), 0.001f);
    }
}
