package data.scripts.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.*;

/** The cape is drawn at its anchor plus an offset turned with the anchor, tinted and faded, until the anchor leaves play. */
class Moci_CapeVisualTest {
    @Test
    void drawnAtTheTurnedOffsetUntilTheAnchorLeaves() {
        Host.newGame();
        CombatEngineAPI engine = Host.newCombat();
        CombatEntityAPI anchor = new CombatEntityAPI();
        anchor.getLocation().set(10, 20);
        anchor.setFacing(90f);
        engine.addEntity(anchor);
        Moci_CapeVisual cape = new Moci_CapeVisual(anchor, new SpriteAPI("cape"));
        cape.setOffset(30, 0);
        cape.setAngleOffset(180f);
        cape.setTintColor(new Color(255, 255, 255, 102));
        cape.setAlphaMult(0.5f);
        engine.addLayeredRenderingPlugin(cape);
        Host.frame();
        cape.render(CombatEngineLayers.BELOW_SHIPS_LAYER, engine.getViewport());
        float[] m = GL20.lastUniformMatrix4;
        assertEquals(10f, m[12], 0.01f);
        assertEquals(50f, m[13], 0.01f); // 30 ahead of a ship facing 90
        assertEquals(-1f, m[1], 0.001f); // turned to 90 + 180: sin 270
        assertEquals(0.4f * 0.5f, GL20.lastUniform4f[3], 0.001f);

        engine.removeEntity(anchor);
        Host.frame();
        assertFalse(cape.isValid());
        assertFalse(engine.hostLayeredPlugins().contains(cape));
    }
}
