/*
 * Checks a magazine weapon that feeds its own ammo, one round at a time, to the ship's other
 * weapons. The weapons get plain specs with 5 max ammo, and the magazine's tag picks which weapon
 * types it may supply. Starting ammo and slots are chosen so the order of transfers can be traced:
 * largest size first, then least ammo. Energy weapons, another magazine and decorative slots must
 * get nothing, and the magazine must fire no projectile.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** The magazine never fires; every third frame it moves one round to the largest, then emptiest, weapon of its types. */
class Moci_MagazineWeaponTest {
    /**
     * A plain weapon with no effect and room for 5 rounds, so a full one is easy to spot.
     */
    static void weaponSpec(String id, WeaponType type, WeaponSize size) {
        WeaponSpecAPI s = spec(id, null);
        s.type = type;
        s.size = size;
        s.maxAmmo = 5;
    }

    @Test
    void roundsGoToTheLargestThenEmptiestSupportedWeapon() {
        Host.newGame();
        WeaponSpecAPI mag = spec("mag", Moci_MagazineWeapon.class);
        mag.maxAmmo = 10;
        // This tag limits transfers to missile weapons.
        mag.tags.add("MOCI_AMMO_MISSILE");
        weaponSpec("mm", WeaponType.MISSILE, WeaponSize.MEDIUM);
        weaponSpec("sm", WeaponType.MISSILE, WeaponSize.SMALL);
        weaponSpec("le", WeaponType.ENERGY, WeaponSize.LARGE);
        weaponSpec("lm", WeaponType.MISSILE, WeaponSize.LARGE);
        spec("mag2", null).maxAmmo = 5;
        // A second magazine with the general ammo tag, expected to stay at 0.
        spec("mag2", null).tags.add("MOCI_AMMO");
        Global.getSettings().getVariant("mech_v").addWeapon("MAG", "mag");
        for (String[] sw : new String[][]{{"M1", "mm"}, {"M2", "mm"}, {"S", "sm"}, {"E", "le"}, {"OTHER_MAG", "mag2"}})
            Global.getSettings().getVariant("mech_v").addWeapon(sw[0], sw[1]);
        // A large missile weapon that would win on size, but it is decorative and must be skipped.
        fit("mech_v", "DECO", "lm", 0, 0, 0, 0).decorative = true;
        // The magazine is put in a weapon group; the last assertion expects that group to end up
        // empty.
        WeaponGroupSpec group = new WeaponGroupSpec();
        group.addSlot("MAG");
        Global.getSettings().getVariant("mech_v").addWeaponGroup(group);
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        // Starting ammo per slot below: M1 has 3 and M2 has 1, so of the two medium weapons M2 is
        // the emptier.
        int[] start = {3, 1, 0, 0, 0, 0};
        String[] slots = {"M1", "M2", "S", "E", "OTHER_MAG", "DECO"};
        for (int i = 0; i < slots.length; i++) weapon(ship, slots[i]).setAmmo(start[i]);
        WeaponAPI magazine = weapon(ship, "MAG");
        magazine.hostSetTrigger(true);

        // At one round every third frame, 12 frames give four transfers: M2 goes 1 to 5 and the
        // magazine 10 to 6.
        Host.run(12 * Host.FRAME); // four transfers, all to the emptier medium
        assertEquals(5, weapon(ship, "M2").getAmmo());
        assertEquals(3, weapon(ship, "M1").getAmmo());
        assertEquals(6, magazine.getAmmo());
        // Then M1 goes 3 to 5 (magazine 4) and the small weapon 0 to 4 (magazine 0), which
        // accounts for all 10 rounds.
        Host.run(2f); // then the other medium, then the small past the full ones; never the energy, the other magazine or the decorative slot
        assertEquals(5, weapon(ship, "M1").getAmmo());
        assertEquals(4, weapon(ship, "S").getAmmo());
        assertEquals(0, magazine.getAmmo());
        for (String slot : new String[]{"E", "OTHER_MAG", "DECO"}) assertEquals(0, weapon(ship, slot).getAmmo(), slot);
        assertTrue(Global.getCombatEngine().getProjectiles().isEmpty());
        assertTrue(ship.getWeaponGroupsCopy().get(0).getWeaponsCopy().isEmpty());
    }
}
