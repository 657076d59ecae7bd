/*
 * Checks Moci_ShroudedDragonTailRenderer, a layered plugin that the host's combat holds, which
 * draws an eight-segment tail for ships carrying Moci_ShroudedDragon_tail in slot TAIL. Eight
 * sprites of 30 by 40 are registered under the tail's paths, so each draw can be counted and
 * located through renderCount, renderX, renderY and the sprite angle. Each test advances the
 * engine and then calls render(). Expected positions and angles are therefore taken from the
 * ship's state at the start of the last frame.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_ShroudedDragonTailCombatPluginTest {
    /**
     * One sprite per segment, with index 0 at the root.
     */
    final SpriteAPI[] tail = new SpriteAPI[8];
    CombatEngineAPI engine;
    Moci_ShroudedDragonTailRenderer renderer;

    @BeforeEach
    void combat() {
        Host.newGame();
        for (int i = 0; i < tail.length; i++) {
            tail[i] = new SpriteAPI("graphics/ships/VIII/ShroudedDragon/tail/Moci_ShroudedDragon_tail_0" + i + ".png");
            tail[i].setSize(30f, 40f);
            Global.getSettings().sprites.put(tail[i].getPath(), tail[i]);
        }
        Global.getSettings().getVariant("Moci_ShroudedDragon_test").addWeapon("TAIL", "Moci_ShroudedDragon_tail");
        engine = Host.newCombat();
        // The renderer is taken from the combat's layered plugins; orElseThrow fails setup if it
        // is not there.
        renderer = (Moci_ShroudedDragonTailRenderer) engine.hostLayeredPlugins().stream()
                .filter(p -> p instanceof Moci_ShroudedDragonTailRenderer).findFirst().orElseThrow();
    }

    private void render() {
        renderer.render(CombatEngineLayers.BELOW_SHIPS_LAYER, engine.getViewport());
    }

    @Test
    void theTailHangsBehindTheShipAndFollowsIt() {
        ShipAPI dragon = Host.ship("Moci_ShroudedDragon_test", 0, new Vector2f()); // facing 90: the tail hangs below
        Host.run(0.5f);
        WeaponAPI tailWeapon = dragon.getAllWeapons().get(0);
        for (SpriteAPI s : new SpriteAPI[]{tailWeapon.getSprite(), tailWeapon.getBarrelSpriteAPI(),
                tailWeapon.getUnderSpriteAPI(), tailWeapon.getGlowSpriteAPI()}) {
            // The tail weapon's own sprites are fully transparent, so only the renderer's segments
            // show.
            assertEquals(0f, s.getAlphaMult());
            assertEquals(0, s.getColor().getAlpha());
        }

        // Moving at 100 units per second for one second puts the ship near y = 100.
        dragon.getVelocity().set(0f, 100f);
        Host.run(1f);
        render();
        Vector2f at = new Vector2f(0f, dragon.getLocation().y - 100f * Host.FRAME); // where the plugin saw it
        assertEquals(100f, at.y, 5f);
        // root: 36 behind the center, then half a 40-unit segment along a bend of at most 25 degrees
        assertEquals(55.3f, MathUtils.getDistance(at, new Vector2f(tail[0].renderX, tail[0].renderY)), 1f);
        float y = at.y;
        for (SpriteAPI s : tail) {
            // Each segment is drawn exactly once by the single render call, and each lies lower
            // than the one before it.
            assertEquals(1, s.renderCount);
            assertTrue(s.renderY < y, "each segment further behind");
            y = s.renderY;
        }
        assertTrue(at.y - y > 200f, "8 segments of 40, overlapping");
    }

    @Test
    void bonesStayWithinTheirJointLimits() {
        ShipHullSpecAPI hull = Global.getSettings().getHullSpec("Moci_ShroudedDragon");
        // A 400-degree turn rate with zero turn acceleration, and an angular velocity of 400 set
        // directly, spin the ship hard enough to push the joints to their limits.
        hull.maxTurnRate = 400f;
        hull.turnAcceleration = 0f;
        ShipAPI dragon = Host.ship("Moci_ShroudedDragon_test", 0, new Vector2f());
        dragon.setAngularVelocity(400f);
        // Joint limits in degrees, root first: a segment's angle may differ from its parent's by
        // at most this much, and the root's parent is straight behind the ship.
        float[] limit = {25, 12, 26, 30, 34, 28, 32, 36};
        float[] most = new float[8];
        for (int f = 0; f < 60; f++) {
            float parent = dragon.getFacing() + 180f; // what the plugin reads, first thing in the frame
            Host.frame();
            render();
            for (int i = 0; i < 8; i++) {
                // Sprite angles are 90 degrees off the direction the segment points, so 90 is
                // taken away before comparing.
                float angle = tail[i].getAngle() - 90f;
                most[i] = Math.max(most[i], Math.abs(MathUtils.getShortestRotation(parent, angle)));
                // Each segment becomes the parent of the next one.
                parent = angle;
            }
        }
        // The 0.01 allows for float rounding.
        for (int i = 0; i < 8; i++) assertTrue(most[i] <= limit[i] + 0.01f, "segment " + i + ": " + most[i]);
        // the spin bends the root and the next two joints as far as they go
        for (int i = 0; i < 3; i++) assertEquals(limit[i], most[i], 0.01f);
    }

    @Test
    void shipsOutOfPlayLoseTheirTail() {
        ShipAPI dragon = Host.ship("Moci_ShroudedDragon_test", 0, new Vector2f());
        Host.run(0.1f);
        // After the ship is removed, one frame and a render must draw no segment at all.
        engine.removeEntity(dragon);
        Host.frame();
        render();
        for (SpriteAPI s : tail) assertEquals(0, s.renderCount);
    }
}
