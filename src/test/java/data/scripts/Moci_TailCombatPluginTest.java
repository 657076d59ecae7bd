/*
 * Checks Moci_ReinWeissRitterTailRenderer for ships with a tail weapon in slot TAIL. When a weapon
 * is mounted on ARM_R_MAIN, the tail hangs from that arm on the side away from its aim; without
 * it, the tail hangs from its mount behind the ship. Three sprites are registered for the segment
 * sizes s, m and l, with lengths 20, 30 and 40, and one render draws 18 small segments, then one
 * medium and one large. Expected positions follow from the arm's offset, the segment lengths and
 * the ship's position at the start of the last frame. The swing test compares the root's angle
 * with the arm's angle read just before each frame.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_TailCombatPlugin with its Moci_ReinWeissRitterTailRenderer. */
class Moci_TailCombatPluginTest {
    static final String DIR = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_";
    /**
     * Segment sprites by size; their heights are the segment lengths used in the expected
     * positions.
     */
    SpriteAPI s, m, l;
    CombatEngineAPI engine;
    Moci_ReinWeissRitterTailRenderer renderer;

    private SpriteAPI sprite(String size, float height) {
        SpriteAPI sprite = new SpriteAPI(DIR + size + ".png");
        sprite.setSize(10f, height);
        Global.getSettings().sprites.put(sprite.getPath(), sprite);
        return sprite;
    }

    @BeforeEach
    void combat() {
        Host.newGame();
        s = sprite("s", 20f);
        m = sprite("m", 30f);
        l = sprite("l", 40f);
        // The arm slot is added to the hull spec at (10, -30) with angle 0 and a 90-degree arc, so
        // the arm variant can mount the beam rifle there.
        Global.getSettings().getHullSpec("Moci_ReinWeissRitter").weaponSlots.add(new WeaponSlotAPI("ARM_R_MAIN", new Vector2f(10f, -30f), 0f, 90f));
        Global.getSettings().getVariant("Moci_ReinWeissRitter_arm").addWeapon("TAIL", "Moci_ReinWeissRitter_tail");
        Global.getSettings().getVariant("Moci_ReinWeissRitter_arm").addWeapon("ARM_R_MAIN", "Moci_beamrifle");
        Global.getSettings().getVariant("Moci_ReinWeissRitter_bare").addWeapon("TAIL", "Moci_ReinWeissRitter_tail");
        engine = Host.newCombat();
        renderer = (Moci_ReinWeissRitterTailRenderer) engine.hostLayeredPlugins().stream()
                .filter(p -> p instanceof Moci_ReinWeissRitterTailRenderer).findFirst().orElseThrow();
    }

    private void render() {
        renderer.render(CombatEngineLayers.BELOW_SHIPS_LAYER, engine.getViewport());
    }

    private static void assertDrawnAt(SpriteAPI sprite, float x, float y) {
        assertEquals(x, sprite.renderX, 1f);
        assertEquals(y, sprite.renderY, 1f);
    }

    @Test
    void theTailHangsFromTheArmAwayFromItsAimAndFollows() {
        ShipAPI ship = Host.ship("Moci_ReinWeissRitter_arm", 0, new Vector2f()); // facing 90
        // The ship moves at 60 units per second along x; the expected x below takes off one frame
        // of that motion, because the renderer used the start-of-frame position.
        ship.getVelocity().set(60f, 0f);
        Host.run(10f); // the arm turns with the ship from its deployment on, so the tail starts and stays hanging from it
        WeaponAPI tailWeapon = ship.getAllWeapons().get(0);
        for (SpriteAPI hidden : new SpriteAPI[]{tailWeapon.getSprite(), tailWeapon.getBarrelSpriteAPI(),
                tailWeapon.getUnderSpriteAPI(), tailWeapon.getGlowSpriteAPI()}) {
            assertEquals(0f, hidden.getAlphaMult());
        }

        render();
        // 18 + 1 + 1 = 20 segments, each sprite drawn once per segment that uses it.
        assertEquals(18, s.renderCount);
        assertEquals(1, m.renderCount);
        assertEquals(1, l.renderCount);
        // the arm aims along the facing, so the tail hangs straight down from it: the arm sits at
        // (30, 10) from the center; each segment's center is half a length out, the next joint half a length on
        float x = ship.getLocation().x - 60f * Host.FRAME + 30f;
        assertDrawnAt(s, x, 0f);        // segment 0 (drawn last)
        assertDrawnAt(m, x, -185f);     // 10 - 18 * 10 - 15
        assertDrawnAt(l, x, -205f);     // -170 - 15 - 20
        // 360 = the arm's 90 + 180 to point away from it + the 90-degree sprite offset.
        assertEquals(360f, s.getAngle(), 0.1f);
    }

    @Test
    void theRootSwingsAtMost15DegreesAndTheTipLags() {
        ShipHullSpecAPI hull = Global.getSettings().getHullSpec("Moci_ReinWeissRitter");
        hull.turnAcceleration = 0f;
        ShipAPI ship = Host.ship("Moci_ReinWeissRitter_arm", 0, new Vector2f());
        Host.frame();
        render();
        assertEquals(360f, s.getAngle(), 0.01f, "the first frame puts the root opposite the arm, which faces 90 with the ship");
        ship.setAngularVelocity(30f); // leans the root 15 the other way, and the arm turns with the ship
        float most = 0f;
        for (int f = 0; f < 60; f++) {
            // The target is read before the frame, when the renderer reads it: opposite the arm's
            // current angle.
            float target = ship.getAllWeapons().get(1).getCurrAngle() + 180f;
            Host.frame();
            render();
            // The root's offset from that target, after removing the 90-degree sprite offset, must
            // peak at exactly 15 degrees.
            most = Math.max(most, Math.abs(MathUtils.getShortestRotation(target, s.getAngle() - 90f)));
        }
        assertEquals(15f, most, 0.01f);
        // A shortest rotation below -10 degrees from the root's angle to the tip's shows the tip
        // still lagging behind the turn.
        assertTrue(MathUtils.getShortestRotation(s.getAngle(), l.getAngle()) < -10f, "the tip trails the turn");
    }

    @Test
    void withoutTheArmItHangsFromTheMountBehindTheShip() {
        ShipAPI ship = Host.ship("Moci_ReinWeissRitter_bare", 0, new Vector2f());
        Host.frame();
        render();
        // mount (-46, -34) turned by the facing 90 is (34, -46); segment 0 is half a length out from it,
        // a new tail starting straight back
        double a = Math.toRadians(s.getAngle() - 90f);
        // The segment's center lies 10 units from the mount, half of the 20-unit s length, along
        // the segment's own direction.
        assertDrawnAt(s, 34f + 10f * (float) Math.cos(a), -46f + 10f * (float) Math.sin(a));
        // The root points straight behind the ship, at facing + 180.
        assertEquals(0f, MathUtils.getShortestRotation(ship.getFacing() + 180f, s.getAngle() - 90f), 0.01f);
    }

    @Test
    void shipsOutOfPlayLoseTheirTail() {
        ShipAPI ship = Host.ship("Moci_ReinWeissRitter_arm", 0, new Vector2f());
        Host.run(0.1f);
        // After the ship is removed, one frame and a render draw no small segment.
        engine.removeEntity(ship);
        Host.frame();
        render();
        assertEquals(0, s.renderCount);
    }
}
