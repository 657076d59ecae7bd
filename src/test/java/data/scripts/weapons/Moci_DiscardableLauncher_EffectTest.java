package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** An emptied launcher shows its empty frame, is discarded once (sprite or drone) and the ship moves 10% better while empty. */
class Moci_DiscardableLauncher_EffectTest {
    @Test
    void emptyLaunchersAreDiscardedOnceAndSpeedTheShipUntilReloaded() {
        Host.newGame();
        // Both launchers share one spec: two rounds at a 0.1 s cooldown empty them well inside 0.5
        // s, and frame 1 of two is the empty frame.
        for (String id : new String[]{"pod", "pod_drone"}) {
            WeaponSpecAPI s = spec(id, Moci_DiscardableLauncher_Effect.class);
            s.type = WeaponAPI.WeaponType.MISSILE;
            s.maxAmmo = 2;
            s.numFrames = 2;
            s.cooldown = 0.1f;
        }
        fit("mech_v", "L", "pod", 0, 20, 0, 0);
        fit("mech_v", "R", "pod_drone", 0, -20, 0, 0);
        // Registering the sprite under the launcher's path lets the test count how often the
        // effect draws the discarded launcher.
        SpriteAPI dropped = new SpriteAPI("weapon/pod");
        Global.getSettings().sprites.put(dropped.getPath(), dropped);
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        WeaponAPI pod = weapon(ship, "L"), podDrone = weapon(ship, "R");
        pod.hostSetTrigger(true);
        podDrone.hostSetTrigger(true);
        Host.run(0.5f);
        assertEquals(0, pod.getAmmo());
        assertEquals(1, pod.getAnimation().getFrame());
        // The 10% bonus holds only while the launcher is empty: 100 becomes 110.
        assertEquals(110f, ship.getMaxSpeed(), 0.01f);
        // The turn rate gets the same bonus: a base of 30 becomes 33, and 33 / 30 * 100 = 110.
        assertEquals(110f, ship.getMutableStats().getMaxTurnRate().getModifiedValue() / 30f * 100f, 0.01f);
        assertTrue(dropped.renderCount > 0); // the dropped sprite is drawn where the pod was
        assertEquals(pod.getCurrAngle() - 90f, dropped.getAngle(), 0.01f);
        assertEquals(0, pod.getSprite().renderCount); // a copy: the pod's own sprite is left alone
        int drawn = dropped.renderCount;
        Host.frame(); // drawn once a frame, though two launchers run this effect
        assertEquals(drawn + 1, dropped.renderCount);

        // Only the "pod_drone" launcher is discarded as a drone; it belongs to the firer's side
        // and faces the way the launcher points.
        ShipAPI drone = Global.getCombatEngine().getShips().stream().filter(ShipAPI::isDrone).findFirst().orElseThrow();
        assertEquals("moci_discarded_launcher_drone", drone.getHullSpec().getHullId());
        assertEquals(ShipAPI.HullSize.FIGHTER, drone.getHullSize());
        assertEquals(0, drone.getOwner());
        assertEquals(podDrone.getCurrAngle(), drone.getFacing(), 0.01f);

        // A refill must restore frame 0 and the base speed within a single frame.
        pod.setAmmo(2);
        podDrone.setAmmo(2);
        Host.frame();
        assertEquals(0, pod.getAnimation().getFrame());
        assertEquals(100f, ship.getMaxSpeed(), 0.01f);
        Host.run(0.5f); // empty again: no second drone
        assertEquals(1, Global.getCombatEngine().getShips().stream().filter(ShipAPI::isDrone).count());
    }
}
