/*
 * Checks decorative weapons that copy other weapons or show whether a station module lives. setUp
 * names the arm-deco effect on "armdeco" and the cover effect on "cover", and gives both animation
 * frames. It fits three arms, their source and main guns and a cover, then spawns the ship.
 * module() spawns a second ship, makes the main ship its parent station and gives it a named
 * station slot. The effects match that slot's id against their own slot's id. kill() destroys a
 * ship with one large hit.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Decos tied to other weapons and to modules: Moci_MechProjDecoWeaponWithShieldControl_Effect and Moci_ModuleCover1. */
class Moci_ModuleDecoEffectsTest {
    ShipAPI ship;

    @BeforeEach
    void setUp() {
        Host.newGame();
        WeaponSpecAPI deco = Global.getSettings().getWeaponSpec("armdeco");
        deco.everyFrameEffectClass = Moci_MechProjDecoWeaponWithShieldControl_Effect.class;
        // Four frames at 10 frames a second gives 0.1 s per frame, so a full run of the animation
        // takes 0.4 s.
        deco.numFrames = 4;
        deco.frameRate = 10f;
        Global.getSettings().getWeaponSpec("cover").everyFrameEffectClass = Moci_ModuleCover1.class;
        // Two frames: 0 while the armor module lives, 1 once it is dead.
        Global.getSettings().getWeaponSpec("cover").numFrames = 2;
        Global.getSettings().getWeaponSpec("gun").chargeupTime = 0.5f;
        ShipVariantAPI v = Global.getSettings().getVariant("mech_v");
        // ARM_R gets a source and, in the first test, a SHIELD_R module. ARM_X gets a source but
        // never a shield module. ARM_L is paired with ARM_L_MAIN instead of a source.
        for (String arm : new String[]{"ARM_R", "ARM_L", "ARM_X"}) v.addWeapon(arm, "armdeco");
        v.addWeapon("ARM_R_SOURCE", "gun");
        v.addWeapon("ARM_X_SOURCE", "gun");
        v.addWeapon("ARM_L_MAIN", "gun");
        v.addWeapon("WS0001", "cover");
        ship = Host.ship("mech_v", 0, new Vector2f());
    }

    WeaponAPI weapon(String slot) {
        for (WeaponAPI w : ship.getAllWeapons()) if (w.getSlot().getId().equals(slot)) return w;
        throw new AssertionError(slot);
    }

    ShipAPI module(String stationSlot) {
        // The module belongs to the same side (owner 0) as the main ship.
        ShipAPI m = Host.ship("module_v", 0, new Vector2f(0f, -20f));
        m.setParentStation(ship);
        // Only the slot id matters to the effects under test; its position, angle and arc are
        // zeroed.
        m.setStationSlot(new WeaponSlotAPI(stationSlot, new Vector2f(), 0f, 0f));
        return m;
    }

    static void kill(ShipAPI s) {
        Global.getCombatEngine().applyDamage(s, s.getLocation(), 1e6f, DamageType.ENERGY, 0f, false, false, null);
        // Confirms the hit really killed the ship, so later checks are not tested against a live
        // module.
        assertTrue(s.isHulk());
    }

    @Test
    void armMirrorsItsSourceAndAnimatesWhileItFires() {
        ShipAPI shield = module("SHIELD_R");
        WeaponAPI arm = weapon("ARM_R"), source = weapon("ARM_R_SOURCE");
        // The shield module already exists when this first frame runs. As the second test shows, a
        // first frame without it disables the source for good.
        Host.frame();
        source.setCurrAngle(130f);
        source.hostSetTrigger(true);
        // 0.2 s at 0.1 s per frame moves the animation past frame 0.
        Host.run(0.2f);
        assertEquals(130f, arm.getCurrAngle(), 0.001f);
        assertTrue(arm.getAnimation().getFrame() > 0);
        source.hostSetTrigger(false);
        // One second after release is well past the 0.4 s the animation needs to reach its last
        // frame.
        Host.run(1f);
        assertEquals(0, arm.getAnimation().getFrame()); // played on to the last frame, then back to 0
        assertFalse(source.isDisabled());
        kill(shield);
        // The frame after the shield module dies makes the effect disable the source for good and
        // make its sprite and glow fully transparent.
        Host.frame();
        assertTrue(source.isPermanentlyDisabled());
        assertEquals(0, source.getSprite().getColor().getAlpha());
        assertEquals(0, source.getGlowSpriteAPI().getColor().getAlpha());
    }

    @Test
    void armWithoutAShieldModuleLosesItsSourceAndMainArmsLag() {
        Host.frame();
        // No SHIELD_X module was ever attached, so the first frame disables ARM_X's source for
        // good.
        assertTrue(weapon("ARM_X_SOURCE").isPermanentlyDisabled());
        weapon("ARM_L_MAIN").setCurrAngle(60f); // 30 right of the facing
        Host.frame();
        // Here the facing is 90, and the arm follows only a third of the main arm's offset: 90 -
        // 30 × 0.33 = 80.1.
        assertEquals(90f - 30f * 0.33f, weapon("ARM_L").getCurrAngle(), 0.001f);
    }

    @Test
    void coverShowsWhetherItsArmorModuleLives() {
        ShipAPI armor = module("WS0001_ARMOR");
        Host.frame();
        assertEquals(0, weapon("WS0001").getAnimation().getFrame());
        kill(armor);
        Host.frame();
        assertEquals(1, weapon("WS0001").getAnimation().getFrame());
    }
}
