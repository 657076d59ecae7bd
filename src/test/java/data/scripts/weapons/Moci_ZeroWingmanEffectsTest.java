/*
 * Checks launcher effects that turn each fired missile into a drone at once. fire() gives the
 * launcher spec the effect as both its every-frame and on-fire class, marks it a missile weapon
 * and sets a droneId in its behavior JSON. It then fits the launcher in WINGMAN_1 and, if given, a
 * paired weapon in WINGWEAPON_1, spawns the ship and fires once. It returns the first drone in
 * play. Tests then inspect the drone's hull, weapons, AI data and listener, and check that the
 * paired weapon on the mothership is turned off.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import data.hullmods.Moci_WingmanAIManager;
import host.Host;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** The Zero launchers: each missile becomes a managed drone armed with the paired WINGWEAPON_ gun, which is hidden and silenced. */
class Moci_ZeroWingmanEffectsTest {
    /**
     * Set by fire(); the mothership that the drone's flags and the paired weapon belong to.
     */
    ShipAPI ship;

    @BeforeEach
    void setUp() {
        Host.newGame();
    }

    /** A ship with the launcher in WINGMAN_1 and, if given, the paired weapon in WINGWEAPON_1; one shot fired. */
    ShipAPI fire(Class<?> effect, String pairedWeapon) {
        WeaponSpecAPI launcher = Global.getSettings().getWeaponSpec("zero_launcher");
        // One class fills both hooks, so the effect gets its on-fire and its every-frame calls.
        launcher.everyFrameEffectClass = launcher.onFireEffectClass = effect;
        launcher.type = WeaponAPI.WeaponType.MISSILE;
        launcher.maxAmmo = 2;
        // The droneId names the drone's hull; the first test expects hull id "zero".
        launcher.projectileSpec.behaviorJSON = new JSONObject().put("droneId", "zero");
        Global.getSettings().getVariant("ship_v").addWeapon("WINGMAN_1", "zero_launcher");
        // With no pair the WINGWEAPON_1 slot stays empty, which the fallback test relies on.
        if (pairedWeapon != null) Global.getSettings().getVariant("ship_v").addWeapon("WINGWEAPON_1", pairedWeapon);
        ship = Host.ship("ship_v", 0, new Vector2f());
        // Index 0 is the launcher because it was fitted first.
        ship.getAllWeapons().get(0).hostSetTrigger(true);
        Host.frame();
        ship.getAllWeapons().get(0).hostSetTrigger(false);
        // The missile must be gone in the same frame, replaced by the drone.
        assertTrue(Global.getCombatEngine().getMissiles().isEmpty());
        // orElseThrow fails the test if no drone was spawned.
        return Global.getCombatEngine().getShips().stream().filter(ShipAPI::isDrone).findFirst().orElseThrow();
    }

    @Test
    void launcherShotBecomesADroneWithThePairedGunsAndItsManager() {
        Global.getSettings().getWeaponSpec("zero_gun").maxAmmo = 50;
        ShipAPI drone = fire(Moci_ZeroWingman_Effect.class, "zero_gun");
        assertEquals("zero", drone.getHullSpec().getHullId());
        assertEquals(HullSize.FIGHTER, drone.getHullSize());
        assertEquals(CollisionClass.FIGHTER, drone.getCollisionClass());
        // The drone carries two copies of the paired gun.
        assertEquals(2, drone.getAllWeapons().size());
        for (WeaponAPI w : drone.getAllWeapons()) assertEquals("zero_gun", w.getId());
        assertTrue(drone.getWeaponGroupsCopy().get(0).isAutofiring());
        // The drone's AI flags point back to the ship that launched it.
        assertSame(ship, drone.getAIFlags().getCustom(AIFlags.DRONE_MOTHERSHIP));
        assertEquals(400f, drone.getVelocity().length(), 0.01f);
        assertEquals(Boolean.TRUE, drone.getCustomData().get("Moci_Zero_Wingman"));
        // The AI saved under this key is the drone's current AI at this point.
        assertSame(drone.getShipAI(), drone.getCustomData().get("Moci_Zero_OriginalAI"));
        assertTrue(((ShipAIConfig) drone.getCustomData().get("Moci_Zero_AIConfig")).alwaysStrafeOffensively);
        assertTrue(drone.hasListenerOfClass(Moci_WingmanAIManager.class));

        WeaponAPI paired = ship.getAllWeapons().get(1);
        // On the mothership the paired gun is disabled for good, emptied, made fully transparent
        // and taken out of its weapon group.
        assertTrue(paired.isPermanentlyDisabled());
        assertEquals(0, paired.getAmmo());
        assertEquals(0, paired.getSprite().getColor().getAlpha());
        assertNull(ship.getWeaponGroupFor(paired));
    }

    @Test
    void withoutAPairTheDroneCarriesTheFallbackVulcan() {
        ShipAPI drone = fire(Moci_ZeroWingman_Effect.class, null);
        // With no paired weapon, the drone is armed with this fixed fallback gun.
        assertEquals("Moci_Zero_vulcan", drone.getAllWeapons().get(0).getId());
    }

    @Test
    void zero2HalvesThePairedLaunchersMissileSpritesEveryFrame() {
        // Making the pod a missile weapon gives it missile render data to shrink.
        Global.getSettings().getWeaponSpec("pod").type = WeaponAPI.WeaponType.MISSILE;
        ShipAPI drone = fire(Moci_ZeroWingman2_Effect.class, "pod");
        assertEquals("pod", drone.getAllWeapons().get(0).getId());
        // This extra frame runs the every-frame effect once more after the firing frame.
        Host.frame();
        // 16 is 64 halved once in each of the two frames run so far.
        assertEquals(64f * 0.25f, ship.getAllWeapons().get(1).getMissileRenderData().get(0).getSprite().getWidth(), 0.001f);
    }
}
