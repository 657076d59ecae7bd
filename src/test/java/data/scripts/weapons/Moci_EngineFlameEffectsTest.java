/*
 * Tests three engine-flame effects on a mech whose hull gets one engine slot in setup: width 10,
 * length 40, orange-red. The MA controller makes one render per fire point and draws only the pair
 * that matches the current thrust command. The mech leg controller places its flame along the
 * weapon angle and sizes and colours it from the engine slot. The thruster sets the engine's flame
 * level from its tag. renders() gathers the Moci_EngineRender layered plugins, and draw() records
 * which sprites one render submits for the under-ships layer.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import data.scripts.weapons.render.Moci_EngineRender;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** Engine flames: the MA groups by thrust, the mech's flames follow the weapon, the thruster's flame level by tags. */
class Moci_EngineFlameEffectsTest {
    /**
     * The flame expectations below come from these numbers: width 10 × 4.5 = 45, length 40 × 2.5 =
     * 100, and colour (255, 100, 50) with alpha 195.
     */
    EngineSlotAPI slot = new EngineSlotAPI(new Vector2f(-30, 0), 180f, 10f, 40f, new Color(255, 100, 50));

    @BeforeEach
    void setUp() {
        Host.newGame();
        Global.getSettings().getHullSpec("mech").engineSlots.add(slot);
    }

    static List<Moci_EngineRender> renders() {
        List<Moci_EngineRender> out = new ArrayList<>();
        // Other layered plugins in the engine are ignored.
        Global.getCombatEngine().hostLayeredPlugins().forEach(p -> { if (p instanceof Moci_EngineRender r) out.add(r); });
        return out;
    }

    /** What the render draws on its layer (nothing is drawn; the sprites keep the values set). */
    static List<SpriteAPI> draw(Moci_EngineRender r) {
        // Cleared first so the result holds only this render's sprites; the copy on return is
        // needed because the next draw call clears the shared list again.
        SpriteAPI.DRAWN.clear();
        r.render(CombatEngineLayers.UNDER_SHIPS_LAYER, Global.getCombatEngine().getViewport());
        return new ArrayList<>(SpriteAPI.DRAWN);
    }

    @Test
    void maEngineShowsTheGroupOfEachThrustDirection() {
        WeaponSpecAPI s = spec("ma", Moci_MAEngineController.class);
        s.turretFireOffsets.clear();
        // Eight distinct fire points should give eight renders.
        for (int i = 0; i < 8; i++) s.turretFireOffsets.add(new Vector2f(i, 0));
        Global.getSettings().getVariant("mech_v").addWeapon("ENG", "ma");
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        Host.frame();
        List<Moci_EngineRender> renders = renders();
        assertEquals(8, renders.size());
        // The order of the commands fixes the groups: fire points 2g and 2g+1 belong to group g.
        // For example, STRAFE_RIGHT is group 1, so only points 2 and 3 draw.
        ShipCommand[] commands = {ShipCommand.DECELERATE, ShipCommand.STRAFE_RIGHT, ShipCommand.STRAFE_LEFT, ShipCommand.ACCELERATE};
        for (int group = 0; group < 4; group++) {
            hold(ship, commands[group], Host.FRAME);
            for (int i = 0; i < 8; i++) assertEquals(i / 2 == group, !draw(renders.get(i)).isEmpty(), commands[group] + " " + i);
        }
        // With no command there is no thrust direction, and no render draws.
        hold(ship, null, Host.FRAME);
        for (Moci_EngineRender r : renders) assertTrue(draw(r).isEmpty());
    }

    @Test
    void mechFlameFollowsTheWeaponSizedAndColouredFromTheShipEngineAndGoesWithTheShip() {
        WeaponSpecAPI s = spec("mechl", Moci_MechLEngineAnimationController_Simple.class);
        s.turretFireOffsets.add(new Vector2f(5, 0));
        s.turretAngleOffsets.add(-10f);
        Global.getSettings().getVariant("mech_v").addWeapon("ENG", "mechl");
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        WeaponAPI w = weapon(ship, "ENG");
        // Automatic turning is suspended so the set angle of 120 stays fixed while the flames are
        // checked.
        w.setSuspendAutomaticTurning(true);
        w.setCurrAngle(120f);
        ship.getMutableStats().getAcceleration().setBaseValue(0f); // full thrust on the spot
        hold(ship, ShipCommand.ACCELERATE, Host.FRAME);
        assertEquals(2, renders().size());

        List<SpriteAPI> drawn = draw(renders().get(0)); // fire point 0: angle offset 0
        SpriteAPI flame = drawn.stream().filter(p -> p.getPath().equals("fx/MBSglowOutline")).findFirst().orElseThrow();
        assertEquals(120f - 90f, flame.getAngle(), 0.01f); // facing 90 + (120 - 90 + 0), sprite points up
        assertEquals(10f * 4.5f, flame.getWidth(), 0.01f);
        assertEquals(40f * 2.5f, flame.getHeight(), 0.01f);
        assertEquals(new Color(255, 100, 50, 195), flame.getColor());
        Vector2f fp = w.getFirePoint(0);
        // The flame centre sits 50 units out from fire point 0 along the weapon's 120 degrees.
        assertEquals(fp.x + 50f * (float) Math.cos(Math.toRadians(120)), flame.renderX, 0.01f);
        assertEquals(fp.y + 50f * (float) Math.sin(Math.toRadians(120)), flame.renderY, 0.01f);
        assertEquals(110f - 90f, draw(renders().get(1)).get(0).getAngle(), 0.01f); // second point: -10
        Host.frame();
        draw(renders().get(0));
        assertTrue(flame.getHeight() < 40f * 2.5f, "no input: a shorter flame than accelerating");

        // Once the ship is gone, its flame renders must remove themselves from the engine.
        kill(ship);
        Host.frame();
        assertTrue(renders().isEmpty());
    }

    @Test
    void thrusterOnTheEngineSetsItsFlameByTheTaggedMoves() {
        // The "moci_engine_Acc" tag chooses how this thruster drives the flame level of the engine
        // it sits on.
        spec("lr", Moci_LRThruster.class).tags.add("moci_engine_Acc");
        fit("mech_v", "TL", "lr", -30, 0, 180, 0);
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        hold(ship, ShipCommand.ACCELERATE, 1f);
        // The effect is expected to register itself in the ship's custom data under this key.
        assertSame(weapon(ship, "TL").getEffect(), ship.getCustomData().get("TLCTBEngine"));
        // Observed levels: accelerating gives 1, decelerating 0.2, and idling for 0.5 s gives 0.4.
        assertEquals(1f, ship.getEngineController().getFlameLevel(slot), 0.001f);
        hold(ship, ShipCommand.DECELERATE, 1f);
        assertEquals(0.2f, ship.getEngineController().getFlameLevel(slot), 0.001f);
        hold(ship, null, 0.5f);
        assertEquals(0.4f, ship.getEngineController().getFlameLevel(slot), 0.001f);
        // With the travel drive on, accelerating must not light the flame.
        ship.turnOnTravelDrive(5f);
        hold(ship, ShipCommand.ACCELERATE, 0.5f);
        assertEquals(0f, ship.getEngineController().getFlameLevel(slot), 0.001f);
    }
}
