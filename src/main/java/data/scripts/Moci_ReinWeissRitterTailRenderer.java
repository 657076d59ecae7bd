package data.scripts;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Draws every ReinWeissRitter tail in the shared state map in one pass. Moci_TailCombatPlugin fills
 * the map; this class only reads segment positions and angles from it.
 */
public class Moci_ReinWeissRitterTailRenderer implements CombatLayeredRenderingPlugin {

    // 单节数据：渲染中心点与朝向
    public static class SegmentData {
        public Vector2f position = new Vector2f(); // Center position of the segment being rendered
        public float angle = 0; // Rendered angle (facing) of the segment
    }

    // 一条尾巴的所有节
    public static class TailState {
        public List<SegmentData> segments = new ArrayList<>();
    }

    private static final int NUM_S_SEGMENTS = 18; // 0-17 用小节，18 中节，19 大节
    private static final float VIEWPORT_MARGIN = 500f; // Extra padding around the viewport for culling

    private SpriteAPI spriteS;
    private SpriteAPI spriteM;
    private SpriteAPI spriteL;
    private float lengthS;
    private float lengthM;
    private float lengthL;
    /**
     * Held by reference, so tails added or removed by the plugin show up on the next render.
     */
    private Map<ShipAPI, TailState> tailStates;

    // 构造函数 - 由插件传入所需数据
    public Moci_ReinWeissRitterTailRenderer(SpriteAPI s, SpriteAPI m, SpriteAPI l,
                                            float lenS, float lenM, float lenL,
                                            Map<ShipAPI, TailState> tailStates) {
        this.spriteS = s;
        this.spriteM = m;
        this.spriteL = l;
        this.lengthS = lenS;
        this.lengthM = lenM;
        this.lengthL = lenL;
        this.tailStates = tailStates;
    }

    @Override
    public void init(CombatEntityAPI entity) {
        // Not needed for layered renderer added via engine
    }

    @Override
    public void advance(float amount) {
        // Not needed, plugin updates state
    }

    // Small sprite for 0-17, Medium for 18, Large for 19; null (not drawn) past that
    private SpriteAPI getSegmentSprite(int index) {
        if (index >= 0 && index < NUM_S_SEGMENTS) return spriteS;
        if (index == NUM_S_SEGMENTS) return spriteM;
        if (index == NUM_S_SEGMENTS + 1) return spriteL;
        // Segments past index 19 are not drawn.
        return null;
    }

    // 渲染尾巴 - 渲染状态表中所有舰船的尾巴
    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        // Skips calls for any layer other than the one declared below.
        if (tailStates == null || tailStates.isEmpty() || !getActiveLayers().contains(layer)) {
            return;
        }

        float vpX = viewport.getLLX();
        float vpY = viewport.getLLY();
        float vpW = viewport.getVisibleWidth();
        float vpH = viewport.getVisibleHeight();

        for (Map.Entry<ShipAPI, TailState> entry : tailStates.entrySet()) {
            ShipAPI ship = entry.getKey();
            TailState state = entry.getValue();

            // Dead ships and hulks keep their map entries but are not drawn.
            if (ship == null || !ship.isAlive() || ship.isHulk() || state == null || state.segments == null || state.segments.isEmpty()) {
                continue;
            }

            // The whole tail is culled with its ship; 200 more than the radius because the tail reaches past the hull.
            Vector2f shipLoc = ship.getLocation();
            float shipRadius = ship.getCollisionRadius() + 200f;
            if (!isInViewport(shipLoc.x, shipLoc.y, shipRadius, vpX, vpY, vpW, vpH)) {
                continue;
            }

            SpriteAPI shipSprite = ship.getSpriteAPI();
            if (shipSprite == null) {
                continue;
            }
            Color shipColor = shipSprite.getColor();
            // The tail fades with the ship sprite and with the viewport.
            float baseAlpha = viewport.getAlphaMult() * shipSprite.getAlphaMult();

            // 从尾尖画到根部，根部那一节压在最上面
            for (int i = state.segments.size() - 1; i >= 0; i--) {
                SegmentData segment = state.segments.get(i);
                if (segment == null || segment.position == null) continue;

                SpriteAPI sprite = getSegmentSprite(i);
                if (sprite != null) {
                    // The plugin places each segment's center half a length out, so every sprite pivots at its middle.
                    sprite.setCenter(sprite.getWidth() / 2f, sprite.getHeight() / 2f);
                    // The sprite art is offset 90 degrees from the segment angle.
                    sprite.setAngle(segment.angle + 90);
                    sprite.setColor(shipColor);
                    sprite.setAlphaMult(baseAlpha);

                    sprite.renderAtCenter(segment.position.x, segment.position.y);
                }
            }
        }
    }

    private boolean isInViewport(float x, float y, float radius, float vpX, float vpY, float vpW, float vpH) {
        // Worked: collision radius 100 plus 200 padding gives 300, plus the 500 margin, so the
        // tail is drawn until the ship is 800 units past a viewport edge.
        float margin = VIEWPORT_MARGIN + radius;
        return x >= vpX - margin &&
               x <= vpX + vpW + margin &&
               y >= vpY - margin &&
               y <= vpY + vpH + margin;
    }

    @Override
    public float getRenderRadius() {
        // One instance draws every tail, so the engine must never cull it by radius
        return Float.MAX_VALUE;
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        // Render below ships
        return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    @Override
    public boolean isExpired() {
        // Stays for the whole battle; it draws nothing once the map is empty or cleanup has run.
        return false;
    }

    @Override
    public void cleanup() {
        // After cleanup, render returns at once because tailStates is null.
        spriteS = null;
        spriteM = null;
        spriteL = null;
        tailStates = null;
    }
}
