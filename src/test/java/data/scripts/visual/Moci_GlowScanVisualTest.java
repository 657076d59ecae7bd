/*
 * Checks the life cycle of the glow scan plugin on a ship: its alpha while the ship lives, its
 * fade after death, its removal from the engine and the release of its texture. Alpha is read from
 * the fourth component of the last vec4 uniform that a render call sets.
 */
package data.scripts.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.*;

class Moci_GlowScanVisualTest {
    @Test
    void theGlowFadesOutOverAThirdOfASecondAfterTheShipDies() {
        Host.newGame();
        CombatEngineAPI engine = Global.getCombatEngine();
        ShipAPI ship = Host.ship("displacer_v", 0, new Vector2f());
        // An alpha of 204 out of 255 is 0.8, the level the render after half a second is expected
        // to give.
        Moci_GlowScanVisual glow = new Moci_GlowScanVisual(ship, new Color(100, 150, 200, 204));
        engine.addLayeredRenderingPlugin(glow);
        Host.run(0.5f);
        glow.render(CombatEngineLayers.ABOVE_PARTICLES, engine.getViewport());
        assertEquals(0.8f, GL20.lastUniform4f[3], 0.01f);

        engine.applyDamage(ship, ship.getLocation(), 1e6f, DamageType.HIGH_EXPLOSIVE, 0f, true, false, null);
        assertFalse(ship.isAlive());
        Host.run(0.1f);
        glow.render(CombatEngineLayers.ABOVE_PARTICLES, engine.getViewport());
        assertEquals(0.8f * 0.7f, GL20.lastUniform4f[3], 0.03f); // 3 per second off the alive level
        assertTrue(glow.isValid());
        // At 0.4 s after death the fade has reached 3 × 0.4 = 1.2, which is past zero. The plugin
        // turns invalid and the engine drops it.
        Host.run(0.3f);
        assertFalse(glow.isValid());
        assertEquals(0, engine.getLayeredPluginCount());
    }

    @Test
    void itsSdfTextureIsDeletedWhenItExpires() {
        Host.newGame();
        ShipAPI ship = Host.ship("displacer_v", 0, new Vector2f());
        // Taken before the plugin exists, so any texture the plugin creates must be gone again for
        // the count to match.
        int live = GL11.liveTextures.size();
        Moci_GlowScanVisual glow = new Moci_GlowScanVisual(ship, Color.WHITE);
        Global.getCombatEngine().addLayeredRenderingPlugin(glow);
        // Expires at once, and one frame lets the engine remove the plugin.
        glow.setValid(false);
        Host.frame();
        assertEquals(live, GL11.liveTextures.size());
    }
}
