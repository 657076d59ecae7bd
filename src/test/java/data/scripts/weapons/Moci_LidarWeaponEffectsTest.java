package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import data.shipsystems.scripts.Moci_Lidararray;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** Under the lidar array system the deco lasers sweep and fire, and the blinker glows up then fades with the buff time. */
class Moci_LidarWeaponEffectsTest {
    @Test
    void lasersSweepAndFireAndTheBlinkerFollowsTheBuffTime() {
        Host.newGame();
        spec("deco", Moci_DecoLaserFacingController.class);
        spec("blinker", Moci_BlinkerEffect.class).numFrames = 2;
        fit("lidar_v", "L1", "deco", 10, 5, 15, 0);
        Global.getSettings().getVariant("lidar_v").addWeapon("B", "blinker");
        ShipAPI ship = Host.ship("lidar_v", 0, new Vector2f());
        // The system runs 1 s up, 20 s active and 1 s down. The blinker follows a 15 s buff time.
        ShipSystemAPI system = new ShipSystemAPI("Moci_lidararray", new Moci_Lidararray(), null);
        system.chargeUpDur = 1f;
        system.chargeActiveDur = 20f;
        system.chargeDownDur = 1f;
        system.cooldownDur = 1f;
        ship.setSystem(system);
        WeaponAPI laser = weapon(ship, "L1"), blinker = weapon(ship, "B");
        Host.frame();
        // Before the system is used, the blinker is fully transparent.
        assertEquals(0, blinker.getSprite().getColor().getAlpha());

        ship.useSystem();
        Host.run(0.5f); // effect level 0.5: rest angle 90 + 15, swung out by sin(90) * 10
        assertEquals(115f, laser.getCurrAngle(), 0.2f);
        assertTrue(Global.getCombatEngine().getProjectiles().stream().anyMatch(p -> p.getWeapon() == laser));
        Host.run(7f); // buff 7.5 s of 15
        // 7.5 s of a 15 s buff is half alpha: 0.5 * 255 = 127.
        assertEquals(127f, blinker.getSprite().getColor().getAlpha(), 2f);
        assertEquals(1, blinker.getAnimation().getFrame());
        assertEquals(105f, laser.getCurrAngle(), 0.01f); // level 1: back at rest
        Host.run(10.5f); // buff 18 s: 1 - 3 * 0.1
        // An alpha of 0.7 * 255 = 178.5.
        assertEquals(178f, blinker.getSprite().getColor().getAlpha(), 2f);
        // At 22.5 s the 1 + 20 + 1 s of the system are over.
        Host.run(4.5f); // system off: buff cleared
        assertEquals(0, blinker.getSprite().getColor().getAlpha());
        assertEquals(0, blinker.getAnimation().getFrame());
    }
}
