/*
 * Tests the Yamato hull mods one by one on ships from Moci_Yamato variants. hullmod1 regrows
 * armour once ten seconds pass without a hit, and its s-mod heals less for fewer supplies.
 * hullmod2 is limited to Yamato hulls and their D-hulls and changes speed, damage and supplies.
 * hullmod3 cuts EMP damage and repair times, hullmod4 trades CR for peak time and strips d-mods,
 * and ET_hullmods2 raises flux. setUp registers all five and clears the static warning list, so
 * warning indices start at 0 in every test.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicIncompatibleHullmods;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_Yamato_hullmod1..4 and Moci_Ymato_ET_hullmods2. */
class Moci_Yamato_hullmodsTest {
    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod("Moci_Yamato_hullmod1", new Moci_Yamato_hullmod1());
        Host.hullMod("Moci_Yamato_hullmod2", new Moci_Yamato_hullmod2());
        Host.hullMod("Moci_Yamato_hullmod3", new Moci_Yamato_hullmod3());
        Host.hullMod("Moci_Yamato_hullmod4", new Moci_Yamato_hullmod4());
        Host.hullMod("Moci_Ymato_ET_hullmods2", new Moci_Ymato_ET_hullmods2());
        MagicIncompatibleHullmods.WARNINGS.clear();
    }

    /**
     * Builds the mod in on the named variant, then builds a ship from it; plain installs use
     * Moci_Yamato_v and s-modded ones Moci_Yamato_s.
     */
    private static ShipAPI sModded(String variantId, String mod) {
        Global.getSettings().getVariant(variantId).addPermaMod(mod, true);
        return Host.ship(variantId, 0, new Vector2f());
    }

    /**
     * Finds the armour cell under point p and returns its current armour.
     */
    private static float armorAt(ShipAPI ship, Vector2f p) {
        int[] c = ship.getArmorGrid().getCellAtLocation(p);
        return ship.getArmorGrid().getArmorValue(c[0], c[1]);
    }

    @Test
    void hullmod1RegrowsArmorTenSecondsAfterTheLastHit() {
        ShipAPI ship = Host.ship("Moci_Yamato_v", 0, new Vector2f(), "Moci_Yamato_hullmod1");
        ArmorGridAPI grid = ship.getArmorGrid();
        float max = grid.getMaxArmorInCell();
        Vector2f p = new Vector2f(20f, 0f);
        // Three 400 HE hits on one point must leave that cell below half its maximum.
        for (int i = 0; i < 3; i++) ship.hostApplyDamage(null, p, new DamageAPI(400f, DamageType.HIGH_EXPLOSIVE), false);
        float hurt = armorAt(ship, p);
        assertTrue(hurt < max * 0.5f);
        Host.run(9f);
        // The 1-damage hit at 9 s restarts the ten-second wait, so 9 s later the cell must be
        // unchanged.
        ship.hostApplyDamage(null, new Vector2f(-40f, 0f), new DamageAPI(1f, DamageType.FRAGMENTATION), false); // resets the wait
        Host.run(9f);
        assertEquals(hurt, armorAt(ship, p), 0.001f);
        Host.run(3.1f); // ten seconds, then two heals a second apart
        // Each heal restores 5% of the cell maximum, so 12.1 s after the last hit the cell holds
        // hurt plus 10% of max, capped at max.
        assertEquals(Math.min(max, hurt + 2 * 0.05f * max), armorAt(ship, p), 0.01f);
        // Since the cell is under 50%, at most ten more heals of 5% each fill it, well within 30
        // s.
        Host.run(30f);
        assertEquals(max, armorAt(ship, p), 0.001f);
    }

    @Test
    void hullmod1SModHealsLessButCostsNoSupplies() {
        MutableShipStatsAPI normal = Host.ship("Moci_Yamato_v", 0, new Vector2f(), "Moci_Yamato_hullmod1").getMutableStats();
        // A plain install doubles kinetic armour damage taken and expects 7.5 supplies a month;
        // the s-mod ship expects 5.
        assertEquals(2f, normal.getKineticArmorDamageTakenMult().getModifiedValue(), 0.001f);
        assertEquals(7.5f, normal.getSuppliesPerMonth().getModifiedValue(), 0.001f);
        ShipAPI ship = sModded("Moci_Yamato_s", "Moci_Yamato_hullmod1");
        assertEquals(5f, ship.getMutableStats().getSuppliesPerMonth().getModifiedValue(), 0.001f);
        Vector2f p = new Vector2f(20f, 0f);
        for (int i = 0; i < 3; i++) ship.hostApplyDamage(null, p, new DamageAPI(400f, DamageType.HIGH_EXPLOSIVE), false);
        float hurt = armorAt(ship, p), max = ship.getArmorGrid().getMaxArmorInCell();
        // 11.1 s leaves room for one heal, as 12.1 s gave two above, and the s-mod heal is 2% of
        // max instead of 5%.
        Host.run(11.1f);
        assertEquals(hurt + 0.02f * max, armorAt(ship, p), 0.01f);
    }

    @Test
    void hullmod2SpeedAndDamageWithTheSModBranch() {
        MutableShipStatsAPI s = Host.ship("Moci_Yamato_v", 0, new Vector2f(), "auxiliarythrusters", "Moci_Yamato_hullmod2").getMutableStats();
        // auxiliarythrusters conflicts with hullmod2 and is removed, with hullmod2 named in the
        // first warning.
        assertFalse(s.getVariant().hasHullMod("auxiliarythrusters"));
        assertEquals("Moci_Yamato_hullmod2", MagicIncompatibleHullmods.WARNINGS.get(0).sourceId());
        assertEquals(180f, s.getMaxSpeed().getModifiedValue(), 0.01f);
        assertEquals(1.3f, s.getBallisticWeaponDamageMult().getModifiedValue(), 0.001f);
        assertEquals(1.3f, s.getEnergyWeaponDamageMult().getModifiedValue(), 0.001f);
        assertEquals(6f, s.getSuppliesPerMonth().getModifiedValue(), 0.001f);
        assertEquals(-10f, s.getZeroFluxMinimumFluxLevel().getModifiedValue(), 0.001f);
        // On the s-mod branch, ballistic damage goes from 1.3 to 1.5 and supplies from 6 to 5.
        MutableShipStatsAPI sm = sModded("Moci_Yamato_s", "Moci_Yamato_hullmod2").getMutableStats();
        assertEquals(1.5f, sm.getBallisticWeaponDamageMult().getModifiedValue(), 0.001f);
        assertEquals(5f, sm.getSuppliesPerMonth().getModifiedValue(), 0.001f);
    }

    @Test
    void hullmod2OnlyForYamatoHullsAndTheirDHulls() {
        Moci_Yamato_hullmod2 mod = new Moci_Yamato_hullmod2();
        assertTrue(mod.isApplicableToShip(Host.ship("Moci_Yamato_v", 0, new Vector2f())));
        // Points the D-hull at Moci_Yamato, so the D variant is accepted.
        Global.getSettings().getHullSpec("Moci_Yamato_default_D").dParentHullId = "Moci_Yamato";
        assertTrue(mod.isApplicableToShip(Host.ship("Moci_Yamato_default_D_v", 0, new Vector2f())));
        ShipAPI other = Host.ship("Moci_Sodon_v", 0, new Vector2f());
        assertFalse(mod.isApplicableToShip(other));
        // The refusal text is compared exactly, so changing the message breaks this test.
        assertEquals("只能安装在 大和-级 战舰上", mod.getUnapplicableReason(other));
    }

    @Test
    void hullmod3CutsEmpAndRepairTimesAndRemovesItsRivals() {
        ShipAPI ship = Host.ship("Moci_Yamato_v", 0, new Vector2f(), "fluxbreakers", "autorepair", "Moci_Yamato_hullmod3");
        MutableShipStatsAPI s = ship.getMutableStats();
        assertEquals(0.2f, s.getEmpDamageTakenMult().getModifiedValue(), 0.001f);
        assertEquals(0.2f, s.getCombatWeaponRepairTimeMult().getModifiedValue(), 0.001f);
        assertEquals(0.2f, s.getCombatEngineRepairTimeMult().getModifiedValue(), 0.001f);
        assertFalse(ship.getVariant().hasHullMod("fluxbreakers"));
        assertFalse(ship.getVariant().hasHullMod("autorepair"));
        assertEquals(2, MagicIncompatibleHullmods.WARNINGS.size());
        // Parameter 0 is the 80% shown in the description, matching the 0.2 multipliers above.
        assertEquals("80%", new Moci_Yamato_hullmod3().getDescriptionParam(0, ShipAPI.HullSize.CAPITAL_SHIP, ship));
    }

    @Test
    void hullmod4TradesCrForPeakTimeDropsDModsAndFloorsRange() {
        // Both mods become perma mods, but only fragile_subsystems is tagged dmod, and only it is
        // expected to be stripped.
        Host.hullMod("fragile_subsystems", null).addTag("dmod");
        Host.hullMod("heavyarmor", null);
        ShipVariantAPI v = Global.getSettings().getVariant("Moci_Yamato_v");
        v.addPermaMod("fragile_subsystems");
        v.addPermaMod("heavyarmor");
        v.addWeapon("S", "small_gun");
        ShipAPI ship = Host.ship("Moci_Yamato_v", 0, new Vector2f(), "Moci_Yamato_hullmod4");
        MutableShipStatsAPI s = ship.getMutableStats();
        assertEquals(2f, s.getCRLossPerSecondPercent().getModifiedValue(), 0.001f);
        // A base peak time of 300 must read 600, so peak CR duration doubles.
        s.getPeakCRDuration().setBaseValue(300f);
        assertEquals(600f, s.getPeakCRDuration().getModifiedValue(), 0.01f);
        // Small ballistic and energy mounts cost 10 less, and the one small gun is lifted to the
        // 1000 range floor.
        assertEquals(-10f, s.getDynamic().getMod("small_ballistic_mod").getFlatBonus(), 0.001f);
        assertEquals(-10f, s.getDynamic().getMod("small_energy_mod").getFlatBonus(), 0.001f);
        assertFalse(ship.getVariant().hasHullMod("fragile_subsystems"));
        assertTrue(ship.getVariant().getPermaMods().contains("heavyarmor"));
        assertEquals(1000f, ship.getAllWeapons().get(0).getRange(), 0.01f);
    }

    @Test
    void etHullmods2RaisesFluxCapacityAndDissipationBy20Percent() {
        MutableShipStatsAPI s = Host.ship("Moci_Yamato_ET_v", 0, new Vector2f(), "Moci_Ymato_ET_hullmods2").getMutableStats();
        // Expected 1200 capacity and 120 dissipation, 20% above the ET variant's base.
        assertEquals(1200f, s.getFluxCapacity().getModifiedValue(), 0.01f);
        assertEquals(120f, s.getFluxDissipation().getModifiedValue(), 0.01f);
    }
}
