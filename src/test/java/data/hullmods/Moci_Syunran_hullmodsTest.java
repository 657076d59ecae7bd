/*
 * Tests two Syunran hull mods. hullmod1 scales damage by the target's distance from the attacker's
 * bounds. While the ship system runs, it also raises weapon turn rate and projectile speed and
 * posts a player status. hullmod2 sets hull, crew-loss and recovery values and removes
 * reinforcedhull and blast_doors with warnings. hitMult measures one hit at a chosen gap and
 * returns its damage multiplier.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicIncompatibleHullmods;

import static org.junit.jupiter.api.Assertions.*;

class Moci_Syunran_hullmodsTest {
    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod("Moci_Syunran_hullmod1", new Moci_Syunran_hullmod1());
        Host.hullMod("Moci_Syunran_hullmod2", new Moci_Syunran_hullmod2());
    }

    /** Damage multiplier of one hit from the attacker on a target at that distance from the attacker's bounds (radius 50). */
    private static float hitMult(ShipAPI attacker, float gap) {
        // The target sits on the attacker's x axis at 50 plus gap from its centre; gap 300 from
        // (1000, -400) gives (1350, -400).
        Vector2f at = new Vector2f(attacker.getLocation().x + 50f + gap, attacker.getLocation().y);
        ShipAPI target = Host.ship("enemy_std", 1, at);
        DamageAPI damage = new DamageAPI(100f, DamageType.ENERGY);
        target.hostApplyDamage(attacker, new Vector2f(at), damage, false);
        // Reads the modifier left on the DamageAPI by the hit, which is 1 when nothing changed it.
        return damage.getModifier().getModifiedValue();
    }

    @Test
    void hullmod1DamageBonusFallsWithDistanceFromTheHull() {
        // away from the origin and turned, so world points must not be turned "local -> world" again
        ShipAPI attacker = Host.ship("Moci_Syunran_std", 0, new Vector2f(1000f, -400f), "Moci_Syunran_hullmod1");
        attacker.setFacing(37f);
        // The expected curve is 2 up to 500, then 1.5 at 750 and 1 at 1000, which fits a straight
        // fall from 2 at 500 to 1 at 1000.
        assertEquals(2f, hitMult(attacker, 300f), 0.01f);
        assertEquals(2f, hitMult(attacker, 500f), 0.01f);
        assertEquals(1.5f, hitMult(attacker, 750f), 0.01f);
        assertEquals(1f, hitMult(attacker, 1000f), 0.01f);
    }

    @Test
    void hullmod1BoostsTurretsAndShotsWhileTheSystemIsOn() {
        ShipAPI ship = Host.ship("Moci_Syunran_std", 0, new Vector2f(), "Moci_Syunran_hullmod1");
        ship.setSystem(new ShipSystemAPI("Moci_Syunran_system", null, null));
        Global.getCombatEngine().setPlayerShip(ship);
        MutableShipStatsAPI s = ship.getMutableStats();
        // At 0.5 s after useSystem the bonuses must be active, and they must be gone at 1.5 s.
        ship.useSystem();
        Host.run(0.5f);
        assertEquals(1.5f, s.getWeaponTurnRateBonus().computeEffective(1f), 0.001f);
        assertEquals(1.5f, s.getProjectileSpeedMult().getModifiedValue(), 0.001f);
        assertTrue(Global.getCombatEngine().playerStatus.containsKey("moci_Syunran_hullmod1_status"));
        Host.run(1f);
        assertEquals(1f, s.getWeaponTurnRateBonus().computeEffective(1f), 0.001f);
        assertEquals(1f, s.getProjectileSpeedMult().getModifiedValue(), 0.001f);
    }

    @Test
    void hullmod2ReinforcesTheHullAndRemovesConflictingMods() {
        MagicIncompatibleHullmods.WARNINGS.clear();
        // The two rivals are listed before hullmod2; two warnings are expected, and the one at
        // index 1 must name hullmod2.
        ShipAPI ship = Host.ship("Moci_Syunran_std", 0, new Vector2f(), "reinforcedhull", "blast_doors", "Moci_Syunran_hullmod2");
        MutableShipStatsAPI s = ship.getMutableStats();
        assertEquals(1600f, ship.getMaxHitpoints(), 0.01f);
        assertEquals(0f, s.getBreakProb().getModifiedValue(), 0.001f);
        assertEquals(0.2f, s.getCrewLossMult().getModifiedValue(), 0.001f);
        assertEquals(1000f, s.getDynamic().getMod("individual_ship_recovery_mod").getFlatBonus(), 0.01f);
        assertFalse(ship.getVariant().hasHullMod("reinforcedhull"));
        assertFalse(ship.getVariant().hasHullMod("blast_doors"));
        assertEquals(2, MagicIncompatibleHullmods.WARNINGS.size());
        assertEquals("Moci_Syunran_hullmod2", MagicIncompatibleHullmods.WARNINGS.get(1).sourceId());
        // Expected null even though hullmod2 is already on the ship.
        assertNull(new Moci_Syunran_hullmod2().getUnapplicableReason(ship));
    }
}
