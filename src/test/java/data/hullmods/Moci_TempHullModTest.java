/*
 * Tests Moci_TempHullMod on ships from Moci_Temp_armed. Once Z has been held for a second, it
 * swaps the GUN weapon for the weapon in a hidden slot at the same spot and detaches station
 * modules. setUp adds the three slots and one linked autofire group of GUN and OTHER. ship() picks
 * out the weapons by slot, and assertSwitched checks the whole state before or after the swap.
 * Without modules the swap is expected on the first frame.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_TempHullModTest {
    static final String ID = "Moci_TempHullMod";
    /**
     * Filled by ship() from slot ids: GUN gives gun, HIDDEN gives replacement, and any other slot
     * gives other.
     */
    WeaponAPI gun, replacement, other;
    WeaponGroupAPI group;

    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod(ID, new Moci_TempHullMod());
        ShipHullSpecAPI hull = Global.getSettings().getHullSpec("Moci_Temp");
        hull.weaponSlots.add(new WeaponSlotAPI("GUN", new Vector2f(20f, 5f), 0f, 90f));
        hull.weaponSlots.add(new WeaponSlotAPI("OTHER", new Vector2f(-20f, 0f), 0f, 90f));
        // HIDDEN shares GUN's position (20, 5) and arc, so the replacement fires from where the
        // gun was.
        WeaponSlotAPI hidden = new WeaponSlotAPI("HIDDEN", new Vector2f(20f, 5f), 0f, 90f);
        hidden.hidden = true;
        hull.weaponSlots.add(hidden);
        ShipVariantAPI v = Global.getSettings().getVariant("Moci_Temp_armed");
        v.addWeapon("GUN", "gun_a");
        v.addWeapon("OTHER", "gun_c");
        v.addWeapon("HIDDEN", "gun_b");
        // HIDDEN is left out of the group, so the replacement can only be in it after the swap.
        WeaponGroupSpec g = new WeaponGroupSpec(WeaponGroupType.LINKED);
        g.addSlot("GUN");
        g.addSlot("OTHER");
        g.setAutofireOnByDefault(true);
        v.addWeaponGroup(g);
    }

    /**
     * Z is released after every test, so a test that fails while holding it does not leave it
     * down.
     */
    @AfterEach
    void releaseZ() { Keyboard.setKeyDown(Keyboard.KEY_Z, false); }

    private ShipAPI ship(String variantId) {
        ShipAPI ship = Host.ship(variantId, 0, new Vector2f(), ID);
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w.getSlot().getId().equals("GUN")) gun = w;
            else if (w.getSlot().getId().equals("HIDDEN")) replacement = w;
            else other = w;
        }
        group = ship.getWeaponGroupsCopy().get(0);
        return ship;
    }

    /**
     * After the swap, gun must be disabled and out of the group, replacement enabled and in it,
     * and autofire off. OTHER stays in the group and enabled either way.
     */
    private void assertSwitched(boolean switched) {
        assertEquals(switched, gun.isDisabled());
        assertEquals(!switched, replacement.isDisabled()); // after the switch the replacement fires
        assertEquals(switched, group.getWeaponsCopy().contains(replacement));
        assertEquals(!switched, group.getWeaponsCopy().contains(gun));
        assertTrue(group.getWeaponsCopy().contains(other));
        assertFalse(other.isDisabled());
        assertEquals(!switched, group.isAutofiring());
    }

    @Test
    void holdingZForASecondDetachesTheModulesAndSwitchesWeapons() {
        Global.getSettings().getVariant("Moci_Temp_armed").getStationModules().put("MODULE", "Moci_TempPart_v");
        ShipAPI ship = ship("Moci_Temp_armed");
        ShipAPI module = ship.getChildModulesCopy().get(0);
        ship.setShipAI(null);
        Global.getCombatEngine().setPlayerShip(ship);
        // A full second without Z must change nothing.
        Host.run(1f);
        assertSwitched(false);
        Keyboard.setKeyDown(Keyboard.KEY_Z, true);
        Host.run(0.5f);
        Keyboard.setKeyDown(Keyboard.KEY_Z, false);
        Host.frame();
        Keyboard.setKeyDown(Keyboard.KEY_Z, true);
        // The 0.5 s hold was broken by a release, so 0.6 s of the new hold is not enough. Only 0.5
        // s later, at 1.1 s held, does the module leave.
        Host.run(0.6f); // released in between: the hold starts again
        assertSame(ship, module.getParentStation());
        Host.run(0.5f);
        assertNull(module.getParentStation());
        assertTrue(ship.getChildModulesCopy().isEmpty());
        assertSwitched(true);
        // After detaching, no listener of any kind may remain on the ship.
        assertTrue(ship.getListeners(Object.class).isEmpty());
    }

    @Test
    void withoutModulesTheSwitchHappensOnTheFirstFrame() {
        ship("Moci_Temp_armed");
        assertSwitched(false);
        Host.frame();
        assertSwitched(true);
    }
}
