/*
 * Checks that wing weapons turn relative to the ship's facing while thrust commands are held.
 * setUp names the single-wing controller on the "wing" spec and the multi controller on
 * "wingctrl". It then fits side-suffixed wings, an unsuffixed wing, the controller and three
 * SUBWING_ slots, spawns the ship and runs one frame. Each test drives the ship with hold() and
 * reads angles with offset().
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Wings tilt with thrust: forward spreads left up and right down, braking the other way, idle back to the facing. */
class Moci_MechWINGAnimationControllersTest {
    /**
     * Rebuilt by setUp before each test, so every test starts from a fresh ship with all wings at
     * the facing.
     */
    ShipAPI ship;

    @BeforeEach
    void setUp() {
        Host.newGame();
        Global.getSettings().getWeaponSpec("wing").everyFrameEffectClass = Moci_MechWINGAnimationController.class;
        // The controller sits in its own slot; the second test shows it turning the SUBWING_
        // weapons, which carry the plain spec with no effect of their own.
        Global.getSettings().getWeaponSpec("wingctrl").everyFrameEffectClass = Moci_MechWINGAnimationController_Multi.class;
        ShipVariantAPI v = Global.getSettings().getVariant("mech_v");
        v.addWeapon("WING_L", "wing");
        v.addWeapon("WING_R", "wing");
        v.addWeapon("WING_C", "wing");
        v.addWeapon("CTRL", "wingctrl");
        // The slot suffix picks the turn rate: _S for small, _L for large; _X matches neither.
        v.addWeapon("SUBWING_LEFT_1_S", "plain");
        v.addWeapon("SUBWING_RIGHT_1_L", "plain");
        v.addWeapon("SUBWING_LEFT_2_X", "plain");
        ship = Host.ship("mech_v", 0, new Vector2f());
        Host.frame(); // the weapons take up the deployed ship's facing in their first frame
    }

    /**
     * The loop runs frames until t reaches seconds, so it runs whole frames and may overshoot by
     * up to one. The command is given again before every frame; a null command runs idle frames.
     */
    void hold(ShipCommand command, float seconds) {
        for (float t = 0; t < seconds; t += Host.FRAME) {
            if (command != null) ship.giveCommand(command, null, 0);
            Host.frame();
        }
    }

    float offset(String slot) {
        // Raw difference with no wrapping to ±180, which holds here only because every asserted
        // offset stays within 20 degrees of the facing. A missing slot fails the test with the
        // slot id.
        for (WeaponAPI w : ship.getAllWeapons()) if (w.getSlot().getId().equals(slot)) return w.getCurrAngle() - ship.getFacing();
        throw new AssertionError(slot);
    }

    @Test
    void wingPairTiltsSixDegreesASecondUpToTen() {
        hold(ShipCommand.ACCELERATE, 1f);
        // One second at 6 degrees a second gives 6; the tolerance covers the overshoot in hold's
        // frame count.
        assertEquals(6f, offset("WING_L"), 0.15f);
        assertEquals(-6f, offset("WING_R"), 0.15f);
        // Three seconds in all would give 18, so this checks the cap of 10.
        hold(ShipCommand.ACCELERATE, 2f);
        assertEquals(10f, offset("WING_L"), 0.001f);
        assertEquals(0f, offset("WING_C"), 0.001f); // no side suffix: left alone
        // Swinging from +10 to -10 takes 20 / 6 ≈ 3.3 s, so five seconds reaches the braking cap.
        hold(ShipCommand.DECELERATE, 5f);
        assertEquals(-10f, offset("WING_L"), 0.001f);
        assertEquals(10f, offset("WING_R"), 0.001f);
        // Returning from -10 to 0 takes about 1.7 s, well inside the four idle seconds.
        hold(null, 4f);
        assertEquals(0f, offset("WING_L"), 0.001f);
    }

    @Test
    void multiControllerDrivesEverySubwingBySize() {
        hold(ShipCommand.ACCELERATE, 0.5f);
        assertEquals(10f, offset("SUBWING_LEFT_1_S"), 0.4f); // small: 20 degrees a second
        assertEquals(-5f, offset("SUBWING_RIGHT_1_L"), 0.2f); // large: 10 a second
        // After 2.5 s in all, the small subwing is capped at 20 (it reached that at 1 s). The
        // large one is capped at 7 and is mirrored negative on the right.
        hold(ShipCommand.ACCELERATE, 2f);
        assertEquals(20f, offset("SUBWING_LEFT_1_S"), 0.001f);
        assertEquals(-7f, offset("SUBWING_RIGHT_1_L"), 0.001f);
        assertEquals(0f, offset("SUBWING_LEFT_2_X"), 0.001f); // no size suffix: not a wing
        // Going from +20 to -20 at 20 degrees a second takes 2 s, so 3 s reaches the reverse cap.
        hold(ShipCommand.ACCELERATE_BACKWARDS, 3f);
        assertEquals(-20f, offset("SUBWING_LEFT_1_S"), 0.001f);
    }
}
