/*
 * Renders an extra engine flame, glow and circle at one of a weapon's fire points, borrowing size
 * and color from one of the ship's engines. advance caches the point, facing and flame level each
 * frame; render only draws from that cache, on the flame layer and glow layer given at
 * construction. Setters tune size, color, fire point, facing and level at any time. The plugin
 * expires when the ship dies or leaves play.
 */
package data.scripts.weapons.render;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * 额外的引擎火焰：画在武器的某个发射点上，尺寸与颜色取自舰船的模板引擎
 * A flame at weapon.getFirePoint(index): slot size times base and mults, colour from the override
 * else the template, facing ship facing + fixed facing once set, else the weapon angle.
 */
public class Moci_EngineRender extends BaseCombatLayeredRenderingPlugin {
    private final ShipAPI ship;
    private final ShipEngineControllerAPI.ShipEngineAPI template;
    private final WeaponAPI weapon;
    private final SpriteAPI glow;
    private final SpriteAPI flame;
    private final SpriteAPI circle;
    private final CombatEngineLayers flameLayer;
    private final CombatEngineLayers glowLayer;
    private final boolean additive;

    private float baseLength;
    private float baseWidth;
    private float glowSizeMult = 1f;
    private float lengthMult = 1f;
    private float widthMult = 1f;
    private Color colorOverride = null;
    private int firePointIndex = 0;
    private Float fixedFacing = null;   // 未设置时跟随武器角度
    private boolean active = true;
    private Float levelOverride = null; // 未设置时取舰船引擎的火焰等级

    // 每帧算好的位置/朝向/等级，render只负责画
    private final Vector2f point = new Vector2f();
    private float facing = 0f;
    private float level = 0f;

    public Moci_EngineRender(ShipAPI ship, ShipEngineControllerAPI.ShipEngineAPI template, WeaponAPI weapon,
                             SpriteAPI glow, SpriteAPI flame, SpriteAPI circle,
                             CombatEngineLayers flameLayer, CombatEngineLayers glowLayer, boolean additive) {
        this.ship = ship;
        this.template = template;
        this.weapon = weapon;
        this.glow = glow;
        this.flame = flame;
        this.circle = circle;
        this.flameLayer = flameLayer;
        this.glowLayer = glowLayer;
        this.additive = additive;
        // Base sizes start from the template engine slot and can be replaced through setBaseLength
        // and setBaseWidth.
        this.baseLength = template.getEngineSlot().getLength();
        this.baseWidth = template.getEngineSlot().getWidth();
    }

    public void setBaseLength(float baseLength) {
        this.baseLength = baseLength;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setGlowSizeMult(float glowSizeMult) {
        this.glowSizeMult = glowSizeMult;
    }

    public void setLengthMult(float lengthMult) {
        this.lengthMult = lengthMult;
    }

    public void setWidthMult(float widthMult) {
        this.widthMult = widthMult;
    }

    public void setColorOverride(Color colorOverride) {
        this.colorOverride = colorOverride;
    }

    public void setFirePointIndex(int firePointIndex) {
        this.firePointIndex = firePointIndex;
    }

    /** 相对舰船朝向的固定角度 */
    public void setFixedFacing(float fixedFacing) {
        this.fixedFacing = fixedFacing;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void overrideEngineLevel(float level) {
        // Like fixedFacing, this override stays for the plugin's life: nothing here sets it back
        // to null.
        this.levelOverride = level;
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(flameLayer, glowLayer);
    }

    @Override
    public float getRenderRadius() {
        // Flame length plus glow size at the current multipliers, without level, so the radius
        // does not shrink as the flame dims.
        return baseLength * lengthMult + baseWidth * widthMult * glowSizeMult;
    }

    @Override
    public boolean isExpired() {
        CombatEngineAPI engine = Global.getCombatEngine();
        return !ship.isAlive() || engine == null || !engine.isEntityInPlay(ship);
    }

    @Override
    public void advance(float amount) {
        point.set(weapon.getFirePoint(firePointIndex));
        if (entity != null) {
            entity.getLocation().set(point);
        }
        // A fixed facing is relative to the ship, so ship facing 90 with fixedFacing 180 points
        // the flame at 270; otherwise it tracks the weapon's current angle.
        facing = fixedFacing != null ? ship.getFacing() + fixedFacing : weapon.getCurrAngle();
        if (levelOverride != null) {
            level = levelOverride;
        } else {
            ShipEngineControllerAPI controller = ship.getEngineController();
            // A disabled template engine or a flamed-out ship gives level 0, which makes render
            // draw nothing.
            level = template.isDisabled() || controller.isFlamedOut() ? 0f : controller.getFlameLevel(template.getEngineSlot());
        }
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        if (!active || level <= 0f) {
            return;
        }
        Color color = colorOverride != null ? colorOverride : template.getEngineColor();
        float alpha = ship.getAlphaMult() * viewport.getAlphaMult();
        // Only length scales with level; at level 0.5 a 40-long flame is 20 long but keeps its
        // width.
        float length = baseLength * lengthMult * level;
        float width = baseWidth * widthMult;

        if (layer == flameLayer) {
            // 火焰沿朝向伸出，中心在发射点前方半个长度
            float rad = (float) Math.toRadians(facing);
            // Offsetting the center by half the length along facing puts the flame's base on the
            // fire point: facing 0 and length 40 center it 20 units to the right.
            float cx = point.x + (float) Math.cos(rad) * length * 0.5f;
            float cy = point.y + (float) Math.sin(rad) * length * 0.5f;
            draw(flame, width, length, facing - 90f, color, alpha * level, cx, cy);
        }
        // Two separate ifs, so when flameLayer and glowLayer are the same layer one call draws all
        // three sprites.
        if (layer == glowLayer) {
            float glowSize = width * glowSizeMult;
            draw(glow, glowSize, glowSize, facing - 90f, color, alpha * level, point.x, point.y);
            // The circle is a width-sized square, while the glow is width times glowSizeMult.
            draw(circle, width, width, facing - 90f, color, alpha * level, point.x, point.y);
        }
    }

    private void draw(SpriteAPI sprite, float w, float h, float angle, Color color, float alpha, float x, float y) {
        // A null sprite skips just that layer, so glow, flame or circle may be left out.
        if (sprite == null) {
            return;
        }
        // With additive false, the sprite keeps whatever blend mode it already had.
        if (additive) {
            sprite.setAdditiveBlend();
        }
        sprite.setSize(w, h);
        sprite.setCenter(w * 0.5f, h * 0.5f);
        sprite.setAngle(angle);
        sprite.setColor(color);
        // Alpha is capped at 1, which matters when an override level above 1 multiplies it.
        sprite.setAlphaMult(Math.min(1f, alpha));
        sprite.renderAtCenter(x, y);
    }
}
