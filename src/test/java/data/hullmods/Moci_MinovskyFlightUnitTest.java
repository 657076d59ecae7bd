/*
 * Checks the Moci_MinovskyFlightUnit hull mod on ships built through Host. It covers the stat
 * bonuses on a plain install, the larger totals when the mod is built in, the removal of one
 * conflicting mod with a single warning naming this mod, and which hulls accept it. setUp
 * registers a new instance before every test.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicIncompatibleHullmods;

import static org.junit.jupiter.api.Assertions.*;

class Moci_MinovskyFlightUnitTest {
    /**
     * The mod id is used to register the mod, to install it on ships and to match the warning's
     * source.
     */
    static final String ID = "Moci_MinovskyFlightUnit";

    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod(ID, new Moci_MinovskyFlightUnit());
    }

    @Test
    void addsManeuverBurnAndGroundSupport() {
        MutableShipStatsAPI s = Host.ship("Moci_Sodon_std", 0, new Vector2f(), ID).getMutableStats();
        assertEquals(140f, s.getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(42f, s.getMaxTurnRate().getModifiedValue(), 0.01f);
        assertEquals(1f, s.getMaxBurnLevel().getModifiedValue(), 0.01f);
        assertEquals(150f, s.getDynamic().getMod("ground_support").getFlatBonus(), 0.01f);
        assertEquals(0f, s.getZeroFluxSpeedBoost().getModifiedValue(), 0.01f);
    }

    @Test
    void sModBonusesAddToTheBaseOnes() {
        // addPermaMod with true builds the mod in on the variant before the ship is made. The
        // expected values are the plain bonuses plus the s-mod extras: burn level goes from 1 to 2
        // and ground support from 150 to 200.
        Global.getSettings().getVariant("Moci_Sodon_smod").addPermaMod(ID, true);
        MutableShipStatsAPI s = Host.ship("Moci_Sodon_smod", 0, new Vector2f()).getMutableStats();
        assertEquals(150f, s.getAcceleration().getModifiedValue(), 0.01f);
        assertEquals(150f, s.getDeceleration().getModifiedValue(), 0.01f);
        assertEquals(2f, s.getMaxBurnLevel().getModifiedValue(), 0.01f);
        assertEquals(200f, s.getDynamic().getMod("ground_support").getFlatBonus(), 0.01f);
        assertEquals(10f, s.getZeroFluxSpeedBoost().getModifiedValue(), 0.01f);
        assertEquals(2f, s.getDynamic().getValue("zero_flux_boost_turn_rate_bonus_mult"), 0.01f);
    }

    @Test
    void removesIncompatibleModsNamingItself() {
        // WARNINGS is a static list, so it is cleared first; warnings left from earlier tests
        // would break the count of one.
        MagicIncompatibleHullmods.WARNINGS.clear();
        // Only pointdefenseai is expected to go, while augmentedengines stays, so exactly one of
        // the two other mods conflicts.
        ShipAPI ship = Host.ship("Moci_Sodon_std", 0, new Vector2f(), "pointdefenseai", ID, "augmentedengines");
        assertFalse(ship.getVariant().hasHullMod("pointdefenseai"));
        assertTrue(ship.getVariant().hasHullMod("augmentedengines"));
        assertEquals(1, MagicIncompatibleHullmods.WARNINGS.size());
        assertEquals(ID, MagicIncompatibleHullmods.WARNINGS.get(0).sourceId());
    }

    @Test
    void applicableOnlyToSodonAndWhiteBaseIncludingDHulls() {
        Moci_MinovskyFlightUnit mod = new Moci_MinovskyFlightUnit();
        ShipAPI sodon = Host.ship("Moci_Sodon_std", 0, new Vector2f());
        assertTrue(mod.isApplicableToShip(sodon));
        assertNull(mod.getUnapplicableReason(sodon));
        // Points the D-hull at its parent, so the check can follow the D variant back to the White
        // Base hull.
        Global.getSettings().getHullSpec("Moci_WhiteBase_default_D").dParentHullId = "Moci_WhiteBase";
        assertTrue(mod.isApplicableToShip(Host.ship("Moci_WhiteBase_default_D_v", 0, new Vector2f())));
        ShipAPI other = Host.ship("onslaught_std", 0, new Vector2f());
        assertFalse(mod.isApplicableToShip(other));
        assertNotNull(mod.getUnapplicableReason(other));
        // A null ship must give false, not throw.
        assertFalse(mod.isApplicableToShip(null));
    }
}
