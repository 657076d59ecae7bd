package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.combat.ai.FighterAI;
import data.scripts.weapons.Moci_ZeroWingman_Effect;
import host.Host;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Zero drones from a launcher's shot to their landing: low on ammo or hull, a drone lands on the nearest friendly ship with room, is refitted and gets its own AI back. */
class Moci_WingmanAIManagerTest {
    ShipAPI carrier, drone;

    @BeforeEach
    void setUp() {
        Host.newGame();
        WeaponSpecAPI launcher = Global.getSettings().getWeaponSpec("zero_launcher");
        // The wingman effect handles both every frame and firing. The projectile names the drone
        // hull it spawns.
        launcher.everyFrameEffectClass = launcher.onFireEffectClass = Moci_ZeroWingman_Effect.class;
        launcher.type = WeaponAPI.WeaponType.MISSILE;
        launcher.maxAmmo = 4;
        launcher.projectileSpec.behaviorJSON = new JSONObject().put("droneId", "zero");
        // Two guns of 100 rounds give the drone 200 rounds.
        Global.getSettings().getWeaponSpec("zero_gun").maxAmmo = 100;
        ShipHullSpecAPI zero = Global.getSettings().getHullSpec("zero");
        // A fast, small drone lands within the frame and time limits below.
        zero.maxSpeed = zero.acceleration = zero.deceleration = 300f;
        zero.maxTurnRate = 180f;
        zero.turnAcceleration = 360f;
        zero.collisionRadius = 10f;
        Global.getSettings().getHullSpec("carrier").hullSize = HullSize.CRUISER;
        Global.getSettings().getVariant("carrier_v").addWeapon("WINGMAN_1", "zero_launcher");
        Global.getSettings().getVariant("carrier_v").addWeapon("WINGWEAPON_1", "zero_gun");
        carrier = Host.ship("carrier_v", 0, new Vector2f());
        drone = launch(carrier);
    }

    /**
     * Fires for one frame and returns the first wingman drone not yet marked "seen", so a second
     * launch returns the new drone.
     */
    static ShipAPI launch(ShipAPI from) {
        WeaponAPI launcher = from.getAllWeapons().get(0);
        launcher.hostSetTrigger(true);
        Host.frame();
        launcher.hostSetTrigger(false);
        for (ShipAPI s : Global.getCombatEngine().getShips()) if (s.isDrone() && s.getCustomData().get("Moci_Zero_Wingman") != null
                && !s.getCustomData().containsKey("seen")) { s.setCustomData("seen", true); return s; }
        throw new AssertionError("no drone");
    }

    Object landing() { return drone.getCustomData().get("Moci_LandingAIActive"); }

    @Test
    void droneOutOfAmmoLandsIsRefittedAndGetsItsOwnAiBack() {
        Object ownAi = drone.getShipAI();
        Host.run(1f);
        assertSame(ownAi, drone.getShipAI()); // full: keeps flying its own AI
        // 10 of 200 is 5%, which is under the 10% low-ammo line.
        for (WeaponAPI w : drone.getAllWeapons()) w.setAmmo(5); // 10 of 200 rounds: under 10%
        Host.run(0.05f);
        assertInstanceOf(Moci_LandingAI.class, drone.getShipAI());
        assertEquals(true, landing());
        int t = 0;
        while (drone.getCollisionClass() != CollisionClass.NONE && t++ < 600) Host.frame();
        assertTrue(t < 600, "never landed");
        // A docked drone is hidden.
        assertEquals(0f, drone.getAlphaMult());
        Host.run(2f);
        assertEquals(carrier.getLocation(), drone.getLocation()); // held on deck
        // After 5.1 s on deck the drone flies again: collision is back, ammo is full, its own AI
        // is restored and the landing flag is cleared.
        Host.run(3.1f);
        assertEquals(CollisionClass.FIGHTER, drone.getCollisionClass());
        assertEquals(100, drone.getAllWeapons().get(0).getAmmo());
        assertSame(ownAi, drone.getShipAI());
        assertEquals(false, landing());
    }

    @Test
    void damagedDroneGoesToTheNearestShipWithRoomAndIsRepaired() {
        ShipAPI frigate = Host.ship("frigate_v", 0, new Vector2f(0f, 500f));
        Host.run(1f); // the drone flies out toward the frigate
        // At a quarter hull the drone is damaged enough to land.
        drone.setHitpoints(drone.getMaxHitpoints() * 0.25f);
        Host.run(2f);
        assertEquals(frigate.getLocation(), drone.getLocation()); // nearer than its launcher
        ShipAPI second = launch(carrier);
        Host.run(1f);
        // At 10% the second drone must land too, but the frigate's only bay is already taken.
        second.setHitpoints(0.1f * second.getMaxHitpoints());
        Host.run(4f); // it has to stop and turn back
        assertEquals(carrier.getLocation(), second.getLocation()); // the frigate's one bay is taken
        Host.run(3f);
        assertEquals(drone.getMaxHitpoints(), drone.getHitpoints(), 0.001f);
        assertEquals(1f, drone.getAlphaMult());
    }

    @Test
    void withNowhereToLandTheDroneKeepsItsOwnAi() {
        Object ownAi = drone.getShipAI();
        // With the carrier now on the other side, no friendly ship is left to land on.
        carrier.setOwner(1); // no friendly ship left
        drone.setHitpoints(1f);
        Host.frame();
        assertSame(ownAi, drone.getShipAI());
        drone.setShipAI(new FighterAI(drone)); // the game's fighter AI replaces it: the manager restores its own
        Host.frame();
        assertSame(ownAi, drone.getShipAI());
        drone.setShipAI(null); // lost: the default AI, then its own again
        Host.run(0.05f);
        assertSame(ownAi, drone.getShipAI());
    }
}
