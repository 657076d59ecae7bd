package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_LidararraySystemAITest {
    /** Whether the AI used the system against a target at that point (the ship faces 90, main gun range 800). */
    static boolean usedAgainst(float x, float y) {
        Host.newGame();
        Global.getSettings().getWeaponSpec("main_gun").maxRange = 800f;
        Global.getSettings().getVariant("lidar_v").addWeapon("MAINGUN_1", "main_gun");
        Global.getSettings().getWeaponSpec("side_gun").maxRange = 2000f; // not a main gun: its range does not count
        Global.getSettings().getVariant("lidar_v").addWeapon("SIDE_1", "side_gun");
        ShipAPI ship = Host.ship("lidar_v", 0, new Vector2f());
        // There is no stats script, because only whether the AI activates the system is checked.
        ShipSystemAPI system = new ShipSystemAPI("Moci_lidararray", null, new Moci_LidararraySystemAI());
        // The 5 s cooldown keeps a use from returning to IDLE within the 1.1 s run.
        system.cooldownDur = 5f;
        ship.setSystem(system);
        ship.setShipTarget(Host.ship("target_v", 1, new Vector2f(x, y)));
        Host.run(1.1f);
        return system.getState() != ShipSystemAPI.SystemState.IDLE;
    }

    @Test
    void usesTheSystemOnATargetInMainGunRangeWithin45DegreesOfTheBow() {
        // With 800 range, 840 hitting and 860 missing puts the target's edge 40 to 60 units from
        // its centre.
        assertTrue(usedAgainst(0f, 840f)); // range is measured to the target's edge
        assertTrue(usedAgainst(500f, 600f)); // about 40 degrees off
        assertFalse(usedAgainst(0f, 860f));
        assertFalse(usedAgainst(600f, 500f)); // about 50 degrees off
        // Straight behind the ship.
        assertFalse(usedAgainst(0f, -500f));
    }
}
