/*
 * Checks that the lidar array system swings a decorative laser out and makes it fire while on. It
 * also checks that a buff clock runs in the ship's custom data during use and is cleared once the
 * system reaches cooldown. The deco weapon spec, slot and variant are edited before the ship
 * spawns, so the ship carries the laser with its facing controller.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import data.scripts.weapons.Moci_DecoLaserFacingController;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_LidararrayTest {
    @Test
    void whileOnTheDecoLasersSwingAndFireAndTheBuffClockRuns() {
        Host.newGame();
        Global.getSettings().getWeaponSpec("lidar_deco").everyFrameEffectClass = Moci_DecoLaserFacingController.class;
        Global.getSettings().getHullSpec("lidar").weaponSlots.add(new WeaponSlotAPI("DECO1", new Vector2f(10f, 0f), 0f, 10f));
        Global.getSettings().getVariant("lidar_v").addWeapon("DECO1", "lidar_deco");
        ShipAPI ship = Host.ship("lidar_v", 0, new Vector2f()); // facing 90
        ShipSystemAPI system = new ShipSystemAPI("Moci_lidararray", new Moci_Lidararray(), null);
        system.chargeUpDur = 0.5f;
        system.chargeActiveDur = 1f;
        system.chargeDownDur = 0.5f;
        system.cooldownDur = 1f;
        ship.setSystem(system);
        WeaponAPI laser = ship.getAllWeapons().get(0);
        Host.frame(); // the laser registers itself
        // One laser is listed under the key "10.0_0.0", which matches this slot's position.
        assertEquals(1, Moci_Lidararray.getDecoWeapons(ship).get("10.0_0.0").size());

        ship.useSystem();
        Host.run(0.25f); // effect level 0.5: swung out by the full arc
        assertEquals(90f + Moci_Lidararray.ROTATE_ARC, laser.getCurrAngle(), 0.5f);
        assertTrue(laser.isFiring());
        // The buff clock equals the 0.25 s spent since the use.
        assertEquals(0.25f, (Float) ship.getCustomData().get("LIDAR_BUFF_DURATION"), 0.02f);
        // 0.25 + 1.75 = 2 s spans 0.5 s up, 1 s active and 0.5 s down, so the system is in its 1 s
        // cooldown and the clock entry is gone.
        Host.run(1.75f);
        assertEquals(ShipSystemAPI.SystemState.COOLDOWN, system.getState());
        assertNull(ship.getCustomData().get("LIDAR_BUFF_DURATION"));
    }
}
