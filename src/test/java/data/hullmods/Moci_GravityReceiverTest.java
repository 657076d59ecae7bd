/*
 * JUnit tests for the Moci_GravityReceiver hull mod in Host combats. Ships with a 30-round missile
 * launcher are placed at set distances from friendly or enemy antenna ships. The tests check ammo
 * reloads, CR hold, flux retention, the range table by hull size and manufacturer, and the single
 * wave manager kept in the engine's custom data. The nelgar hull gets the manufacturer string, and
 * an S-mod lifts the range and reload penalty that applies to other hulls.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_GravityReceiverTest {
    static final String ID = "Moci_GravityReceiver";
    static final String IN_RANGE = "moci_gravity_receiver_in_range";

    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod(ID, new Moci_GravityReceiver());
        WeaponSpecAPI launcher = Global.getSettings().getWeaponSpec("launcher");
        // A missile launcher with 30 max ammo makes the reload percentages come out as whole
        // rounds.
        launcher.type = WeaponAPI.WeaponType.MISSILE;
        launcher.maxAmmo = 30;
        for (String hull : new String[]{"nelgar", "other"}) {
            Global.getSettings().getVariant(hull + "_v").addWeapon("WS1", "launcher");
        }
        // Only the nelgar hull carries this manufacturer, so other_v is the hull that takes the
        // penalty.
        Global.getSettings().getHullSpec("nelgar").manufacturer = "尼尔加重工";
    }

    @Test
    void inAntennaRangeItReloadsAmmoAndHoldsCr() {
        ShipAPI ship = Host.ship("other_v", 0, new Vector2f(), ID);
        Host.ship("antenna_v", 0, new Vector2f(1000f, 0f), "Moci_GravityAntenna");
        Global.getCombatEngine().setPlayerShip(ship);
        WeaponAPI launcher = ship.getAllWeapons().get(0);
        launcher.setAmmo(0);
        assertEquals(0.5f, ship.getMutableStats().getCRLossPerSecondPercent().getModifiedValue(), 0.001f);
        // After 10.1 seconds in range, the ammo count shows the reload has taken effect.
        Host.run(10.1f);
        assertEquals(Boolean.TRUE, ship.getCustomData().get(IN_RANGE));
        assertEquals(6, launcher.getAmmo()); // 20% of 30: a non-Nelgar hull without the S-mod
        // In range, the time counted toward CR loss stays near zero.
        assertTrue(ship.getTimeDeployedForCRReduction() < 0.1f);
        assertTrue(Global.getCombatEngine().playerStatus.get("moci_gravity_receiver_status").contains("范围内"));
    }

    @Test
    void outOfRangeNothingIsHeld() {
        ShipAPI ship = Host.ship("other_v", 0, new Vector2f(), ID);
        // The enemy antenna is close but does not count; the friendly one at 1300 is past the
        // penalised 1200.
        Host.ship("antenna_v", 1, new Vector2f(100f, 0f), "Moci_GravityAntenna"); // the enemy's antenna
        Host.ship("antenna_v", 0, new Vector2f(1300f, 0f), "Moci_GravityAntenna"); // beyond 40% of 3000
        ship.getAllWeapons().get(0).setAmmo(0);
        Host.run(10.1f);
        assertEquals(Boolean.FALSE, ship.getCustomData().get(IN_RANGE));
        assertEquals(0, ship.getAllWeapons().get(0).getAmmo());
        assertTrue(ship.getTimeDeployedForCRReduction() > 10f);
    }

    @Test
    void nelgarSModGetsFullRangeHalfReloadsAndFluxRetention() {
        Global.getSettings().getVariant("nelgar_v").getSModdedBuiltIns().add(ID);
        ShipAPI ship = Host.ship("nelgar_v", 0, new Vector2f(), ID);
        // At 2900 the S-modded Nelgar is within its full 3000 range.
        ShipAPI antenna = Host.ship("antenna_v", 0, new Vector2f(2900f, 0f), "Moci_GravityAntenna");
        ship.getAllWeapons().get(0).setAmmo(0);
        Host.run(10.1f);
        // 50% of 30 = 15 rounds.
        assertEquals(15, ship.getAllWeapons().get(0).getAmmo());
        assertEquals(1f, ship.getMutableStats().getZeroFluxMinimumFluxLevel().getModifiedValue(), 0.001f);
        // Moving the antenna to 5000 ends the flux retention within one 0.1 s step.
        antenna.getLocation().set(5000f, 0f);
        Host.run(0.1f);
        assertEquals(0f, ship.getMutableStats().getZeroFluxMinimumFluxLevel().getModifiedValue(), 0.001f);
    }

    @Test
    void aStoryPointSModCountsLikeAnSModdedBuiltIn() {
        Global.getSettings().getVariant("other_v").getSMods().add(ID);
        Global.getSettings().getVariant("nelgar_v").getSMods().add(ID);
        ShipAPI other = Host.ship("other_v", 0, new Vector2f(), ID), nelgar = Host.ship("nelgar_v", 0, new Vector2f(), ID);
        Host.ship("antenna_v", 0, new Vector2f(2900f, 0f), "Moci_GravityAntenna");
        other.getAllWeapons().get(0).setAmmo(0);
        Host.run(10.1f);
        // With an S-mod, other_v also reloads 50% of 30 = 15 rounds.
        assertEquals(15, other.getAllWeapons().get(0).getAmmo()); // full range and 50% without the penalty
        assertEquals(1f, nelgar.getMutableStats().getZeroFluxMinimumFluxLevel().getModifiedValue(), 0.001f);
    }

    @Test
    void rangeTableByHullSizeWithThePenalty() {
        Moci_GravityReceiver mod = new Moci_GravityReceiver();
        HullSize[] sizes = {HullSize.FIGHTER, HullSize.FRIGATE, HullSize.DESTROYER, HullSize.CRUISER, HullSize.CAPITAL_SHIP};
        // The penalised ranges are 40% of the full ones, for example 4000 × 0.4 = 1600.
        String[] full = {"4000", "3000", "2200", "1800", "1500"}, penalised = {"1600", "1200", "880", "720", "600"};
        ShipAPI nelgar = Host.ship("nelgar_v", 0, new Vector2f()), other = Host.ship("other_v", 0, new Vector2f());
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(full[i], mod.getDescriptionParam(2, sizes[i], null));
            assertEquals(full[i], mod.getDescriptionParam(2, sizes[i], nelgar));
            assertEquals(penalised[i], mod.getDescriptionParam(2, sizes[i], other));
        }
        // Parameter 3 is the reload share: 20% with the penalty and 50% without.
        assertEquals("20%", mod.getDescriptionParam(3, HullSize.FRIGATE, other));
        assertEquals("50%", mod.getDescriptionParam(3, HullSize.FRIGATE, nelgar));
    }

    @Test
    void oneManagerPerCombatAndNotWithAnAntenna() {
        ShipAPI a = Host.ship("other_v", 0, new Vector2f(), ID);
        // The first receiver creates the manager, and later receivers reuse the same instance.
        Object manager = Global.getCombatEngine().getCustomData().get("moci_gravity_wave_manager");
        assertInstanceOf(Moci_GravityReceiver.GravityWaveManager.class, manager);
        Host.ship("other_v", 0, new Vector2f(), ID);
        assertSame(manager, Global.getCombatEngine().getCustomData().get("moci_gravity_wave_manager"));
        Moci_GravityReceiver mod = new Moci_GravityReceiver();
        assertTrue(mod.isApplicableToShip(a));
        // A ship carrying the antenna mod cannot take the receiver and gets a non-null reason.
        ShipAPI both = Host.ship("other_v", 0, new Vector2f(), "Moci_GravityAntenna");
        assertFalse(mod.isApplicableToShip(both));
        assertNotNull(mod.getUnapplicableReason(both));
    }
}
