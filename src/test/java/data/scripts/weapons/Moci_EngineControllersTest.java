package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Engine weapons: flame renders per fire point; vector engines turn toward the thrust the ship's commands call for. */
class Moci_EngineControllersTest {
    ShipAPI ship;
    WeaponAPI engineWeapon;

    /** A mech with one engine and the effect on a weapon in slot VEC at (0, 40), pointing 45 degrees left, arc 120. */
    void mech(Class<?> effect, boolean withEngine, Vector2f... fireOffsets) {
        Host.newGame();
        ShipHullSpecAPI hull = Global.getSettings().getHullSpec("mech");
        // Without an engine slot there is nothing to copy a flame from, but steering must still
        // work.
        if (withEngine) hull.engineSlots.add(new EngineSlotAPI(new Vector2f(-30f, 0f), 180f, 10f, 30f, Color.ORANGE));
        hull.weaponSlots.add(new WeaponSlotAPI("VEC", new Vector2f(0f, 40f), 45f, 120f));
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("vec");
        spec.everyFrameEffectClass = effect;
        // The fire points are replaced each call, so every flame count follows from the offsets
        // passed in.
        spec.turretFireOffsets.clear();
        spec.turretFireOffsets.addAll(List.of(fireOffsets));
        Global.getSettings().getVariant("mech_v").addWeapon("VEC", "vec");
        ship = Host.ship("mech_v", 0, new Vector2f());
        engineWeapon = ship.getAllWeapons().get(0);
    }

    /**
     * Commands are given again every frame, since a ship command lasts only one frame.
     */
    void hold(float seconds, ShipCommand... commands) {
        for (float t = 0; t < seconds; t += Host.FRAME) {
            for (ShipCommand c : commands) ship.giveCommand(c, null, 0);
            Host.frame();
        }
    }

    /**
     * The slot points 45 degrees left of the ship with an arc of 120, so the engine can reach -15
     * to 105. An idle engine rests at 45.
     */
    float offset() {
        return engineWeapon.getCurrAngle() - ship.getFacing();
    }

    @Test
    void simpleSmallMakesOneFlamePerFirePointOnce() {
        mech(Moci_MechLEngineAnimationController_Simple_small.class, true, new Vector2f(5f, 3f), new Vector2f(5f, -3f));
        Host.run(1f);
        // Two fire points give two flames. The count still being 2 after a second shows they are
        // made only once.
        assertEquals(2, Global.getCombatEngine().getLayeredPluginCount());
        mech(Moci_MechLEngineAnimationController_Simple_small.class, false, new Vector2f(5f, 3f));
        Host.run(1f);
        assertEquals(0, Global.getCombatEngine().getLayeredPluginCount()); // no engine to copy
    }

    @Test
    void vectorEngineTurnsToTheStrafeAndBackWhenIdle() {
        mech(Moci_VectorEngineController.class, true, new Vector2f(), new Vector2f(0f, 4f));
        hold(3f, ShipCommand.STRAFE_LEFT);
        // Thrust for a left strafe is at 90, inside the arc.
        assertEquals(90f, offset(), 0.5f);
        assertEquals(2, Global.getCombatEngine().getLayeredPluginCount());
        hold(3f);
        assertEquals(45f, offset(), 0.5f);
    }

    @Test
    void vectorEngineClampsNearTheArcAndIdlesBeyondIt() {
        mech(Moci_VectorEngineController.class, true, new Vector2f());
        // turning right (0.8 ahead) with backward strafe right (0.2 each): thrust at -18.4, past arc/2 but within the tolerance
        hold(3f, ShipCommand.TURN_RIGHT, ShipCommand.ACCELERATE_BACKWARDS, ShipCommand.STRAFE_RIGHT);
        // Net thrust is 0.6 ahead and 0.2 right: atan(0.2 / 0.6) = 18.4 degrees right, clamped to
        // the arc edge 45 - 60 = -15.
        assertEquals(-15f, Moci_Weapon2Effect.normalizeAngle(offset()), 1f);
        hold(3f, ShipCommand.STRAFE_RIGHT); // -90: too far, back to the slot angle
        assertEquals(45f, Moci_Weapon2Effect.normalizeAngle(offset()), 0.5f);
    }

    @Test
    void vectorEngineTurnsAcrossItsLeverArmForRotation() {
        mech(Moci_VectorEngineController_Small.class, true, new Vector2f());
        hold(3f, ShipCommand.TURN_RIGHT); // at (0, 40) a right turn wants thrust straight ahead
        assertEquals(0f, Moci_Weapon2Effect.normalizeAngle(offset()), 1f); // the ship turns on after the weapon is set
        hold(3f, ShipCommand.TURN_LEFT); // straight back: outside the arc
        assertEquals(45f, Moci_Weapon2Effect.normalizeAngle(offset()), 1f);
    }

    @Test
    void vectorEnginesOnAHullWithoutEnginesStillSteerWithNoFlame() {
        // Both vector controllers are checked. Each call to mech starts a new game, so no state
        // carries over between them.
        for (Class<?> effect : List.of(Moci_VectorEngineController.class, Moci_VectorEngineController_Small.class)) {
            mech(effect, false, new Vector2f());
            hold(3f, ShipCommand.STRAFE_LEFT);
            assertEquals(90f, offset(), 0.5f, effect.getSimpleName());
            assertEquals(0, Global.getCombatEngine().getLayeredPluginCount());
        }
    }
}
