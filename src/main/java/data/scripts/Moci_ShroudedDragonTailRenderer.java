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
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.util.vector.Vector2f;

/**
 * Draws every tail in the shared state map in one pass. Another plugin fills the map; this class
 * only reads segment positions and angles from it.
 */
public class Moci_ShroudedDragonTailRenderer implements CombatLayeredRenderingPlugin {

    // Static segment data class to hold position and angle info
    public static class SegmentData {
        public Vector2f position = new Vector2f(); // Center position of the segment being rendered
        public float angle = 0; // Rendered angle (facing) of the segment
        public float angularVelocity = 0; // Angular velocity of the segment
    }

    // Static tail state class to hold all segments
    public static class TailState {
        public List<SegmentData> segments = new ArrayList<>();
    }

    /**
     * Entry i pairs with segment i of a tail. Segments past index 7 get no sprite and are not
     * drawn.
     */
    private SpriteAPI[] sprites; // Array to hold sprites for each segment (indices 0-7)
    private float[] lengths;     // Array to hold lengths for each segment
    /**
     * Held by reference, so tails added or removed elsewhere show up on the next render.
     */
    private ConcurrentHashMap<ShipAPI, TailState> tailStates; // Shared state map

    private static final int NUM_SEGMENTS = 8;
    /**
     * For a 100-pixel-tall tip sprite, the center is set at y = 86 instead of 50. The tip then
     * pivots near the end that joins the Large segment.
     */
    private static final float TAIL_TIP_CENTER_RATIO = 0.14f; // Ratio from the bottom (where the Large segment attaches) to the center of the tail tip.
    /**
     * Added to each ship's padded radius. A ship with collision radius 100 is drawn while within
     * 800 units of the visible area.
     */
    private static final float VIEWPORT_MARGIN = 500f; // Extra padding around the viewport for culling

    // 构造函数 - 由插件传入所需数据
    public Moci_ShroudedDragonTailRenderer(SpriteAPI[] sprites, float[] lengths, ConcurrentHashMap<ShipAPI, TailState> tailStates) {
        this.sprites = sprites;
        this.lengths = lengths;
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

    // Helper to get segment length safely using instance arrays
    private float getSegmentLength(int index) {
        // Out-of-range indices and a cleared array both give 0 rather than throwing.
        if (index >= 0 && index < NUM_SEGMENTS && lengths != null) {
            return lengths[index];
        }
        return 0f;
    }

    // Helper to get sprite safely using instance arrays
    private SpriteAPI getSegmentSprite(int index) {
        // A null result makes render skip that segment.
        if (index >= 0 && index < NUM_SEGMENTS && sprites != null) {
            return sprites[index];
        }
        return null;
    }

    // 渲染尾巴 - 渲染状态表中所有舰船的尾巴
    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        // Check if required data or this layer is available
        if (sprites == null || tailStates == null || tailStates.isEmpty() || !getActiveLayers().contains(layer)) {
            // Also taken on every frame after cleanup(), since sprites is then null.
            return;
        }

        // Viewport culling parameters
        float vpX = viewport.getLLX();
        float vpY = viewport.getLLY();
        float vpW = viewport.getVisibleWidth();
        float vpH = viewport.getVisibleHeight();

        // Loop through all ships that have tail states
        for (Map.Entry<ShipAPI, TailState> entry : tailStates.entrySet()) {
            ShipAPI ship = entry.getKey();
            TailState state = entry.getValue();

            // Skip rendering if ship is not alive, is a hulk, or its state is missing
            if (ship == null || !ship.isAlive() || ship.isHulk() || state == null || state.segments == null || state.segments.isEmpty()) {
                continue;
            }

            // Culling ship (quick check based on ship bounds) - This culls the entire tail if the ship is off-screen
            Vector2f shipLoc = ship.getLocation();
            // The extra 200 keeps segments that reach past the hull from popping at the screen
            // edge. With VIEWPORT_MARGIN, the total padding is radius + 700.
            float shipRadius = ship.getCollisionRadius() + 200f; // Add buffer
            if (!isInViewport(shipLoc.x, shipLoc.y, shipRadius, vpX, vpY, vpW, vpH)) {
                continue;
            }

            SpriteAPI shipSprite = ship.getSpriteAPI();
            if (shipSprite == null) {
                continue; // Cannot set color/alpha without ship sprite
            }
            Color shipColor = shipSprite.getColor();
            // Match ship's alpha multiplier including viewport
            float baseAlpha = viewport.getAlphaMult() * shipSprite.getAlphaMult();

            // Render segments from tip (index 7) to base (index 0)
            for (int i = state.segments.size() - 1; i >= 0; i--) {
                // Drawn from the last index down, so segment 0 is drawn last and lies on top where
                // neighbors overlap.
                SegmentData segment = state.segments.get(i);
                if (segment == null || segment.position == null) continue;

                 // No culling for individual segments here. The ship-level check handles it.

                SpriteAPI sprite = getSegmentSprite(i);
                if (sprite != null) {
                    if (i == (NUM_SEGMENTS - 1)) { // tail tip（最后一节）
                        sprite.setCenter(sprite.getWidth() / 2f, sprite.getHeight() * (1f - TAIL_TIP_CENTER_RATIO));
                    } else {
                        sprite.setCenter(sprite.getWidth() / 2f, sprite.getHeight() / 2f);
                    }
                    // Changing +90 to -90 would flip every sprite end-for-end.
                    sprite.setAngle(segment.angle + 90);
                    // Copying tint and alpha from the ship sprite makes the tail fade and recolor
                    // with the hull.
                    sprite.setColor(shipColor);
                    sprite.setAlphaMult(baseAlpha);

                    sprite.renderAtCenter(segment.position.x, segment.position.y);
                }
            }
        }
    }

    // Helper to check if a point + padding is within the viewport
    private boolean isInViewport(float x, float y, float radius, float vpX, float vpY, float vpW, float vpH) {
        float margin = VIEWPORT_MARGIN + radius;
        return x >= vpX - margin &&
               x <= vpX + vpW + margin &&
               y >= vpY - margin &&
               y <= vpY + vpH + margin;
    }

    /**
     * One instance draws tails for every ship, so the engine must never cull it by radius. Culling
     * is done per ship inside render.
     */
    @Override
    public float getRenderRadius() {
        // Return a large value as tails may be rendered anywhere on screen
        return Float.MAX_VALUE;
    }

    /**
     * render also checks this set, so changing the layer here is enough to move the tail.
     */
    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        // Render below ships
        return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    @Override
    public boolean isExpired() {
        // This renderer never expires itself
        return false;
    }

    // Cleanup method - helps garbage collection of resources by nulling references
    public void cleanup() {
        // Afterwards render returns at its first check. The plugin stays registered but draws
        // nothing, since isExpired never returns true.
        sprites = null;
        lengths = null;
        tailStates = null;
    }
}
