/*
 * Fires a missile launcher once and checks the result: the projectile spec's behavior JSON names a
 * drone hull and a weapon, and the missile should be replaced by that drone. The drone is a
 * fighter on the firer's side, moving at 400 along the firer's facing, with the named weapon on
 * autofire, the firer set as mothership, the firer's energy damage bonus copied, and an AI. The
 * launcher's frame shows its ammo before and after the launch frames play.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** Each missile becomes the drone its behavior names; the launcher shows its ammo and plays the launch frames. */
class Moci_MSN04Wingman_EffectTest {
    @Test
    void missileIsReplacedByAnArmedDroneOfTheFirer() {
        Host.newGame();
        WeaponSpecAPI s = spec("msn04", Moci_MSN04Wingman_Effect.class);
        s.type = WeaponAPI.WeaponType.MISSILE;
        s.maxAmmo = 3;
        s.numFrames = 10;
        // "droneId" picks the drone's hull and "weaponId" its weapon.
        s.projectileSpec.behaviorJSON = new JSONObject().put("droneId", "funnel").put("weaponId", "funnel_gun");
        Global.getSettings().getVariant("mech_v").addWeapon("POD", "msn04");
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        // A 1.5 energy damage multiplier on the firer, expected to be carried over to the drone at
        // launch.
        ship.getMutableStats().getEnergyWeaponDamageMult().modifyMult("test", 1.5f);
        WeaponAPI pod = weapon(ship, "POD");
        Host.frame();
        // 3 rounds shows frame 4, and after one launch 2 rounds shows frame 3, so the idle frame
        // tracks the ammo left.
        assertEquals(4, pod.getAnimation().getFrame()); // 3 rounds

        // The trigger is held for a single frame, so exactly one round is launched.
        pod.hostSetTrigger(true);
        Host.frame();
        pod.hostSetTrigger(false);
        // The missile must be removed the same frame it is replaced.
        assertTrue(Global.getCombatEngine().getMissiles().isEmpty());
        ShipAPI drone = Global.getCombatEngine().getShips().stream().filter(ShipAPI::isDrone).findFirst().orElseThrow();
        assertEquals("funnel", drone.getHullSpec().getHullId());
        assertEquals(0, drone.getOwner());
        assertEquals(ShipAPI.HullSize.FIGHTER, drone.getHullSize());
        assertEquals(400f, drone.getVelocity().length(), 0.01f);
        assertEquals(90f, drone.getFacing(), 0.01f);
        assertEquals("funnel_gun", drone.getAllWeapons().get(0).getId());
        assertTrue(drone.getWeaponGroupsCopy().get(0).isAutofiring());
        assertSame(ship, drone.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.DRONE_MOTHERSHIP));
        assertEquals(1.5f, drone.getMutableStats().getEnergyWeaponDamageMult().getModifiedValue(), 0.001f);
        assertNotNull(drone.getShipAI());

        Host.run(0.2f);
        int frame = pod.getAnimation().getFrame();
        // Shortly after the launch the animation is in frames 6 to 9, which lie above the ammo
        // frames.
        assertTrue(frame >= 6 && frame <= 9, "launch frame " + frame);
        Host.run(0.5f);
        assertEquals(3, pod.getAnimation().getFrame()); // 2 rounds
    }
}
