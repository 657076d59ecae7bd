/*
 * Draws a cone of additive sprites ahead of a ship's nose that follows the ship and expires when
 * the ship leaves play. The caller sets colors, effectLevel, sizeMult, offset and the width and
 * length multipliers through setters; effectLevel starts at 0, so nothing shows until it is
 * raised. advance keeps the plugin entity on the ship, while render reads the ship's position and
 * facing directly and stacks four layers through one shared helper.
 */
package data.scripts.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;
import java.util.EnumSet;

import lombok.Getter;
import lombok.Setter;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * 舰首翼尖涡流视觉效果
 *
 * 在舰首前方画一个随航速伸展的锥形涡流（底层、中心层、顶层、尖端四层）。
 * 基础宽度（也是基础长度）= 碰撞半径 * sizeMult，实际宽度再乘 widthMult、长度再乘 lengthMult；
 * offset 为涡流尖端相对舰首（碰撞圆边缘）沿朝向的距离，负值向后。
 * 舰船离场后失效。
 */
public class Moci_TipVortexVisual extends BaseCombatLayeredRenderingPlugin {
    // ========== 核心引用 ==========
    private final ShipAPI ship;
    private final SpriteAPI centerSprite;
    private final SpriteAPI underSprite;
    private final SpriteAPI tipSprite;

    // ========== 颜色 ==========
    @Setter private Color centerColor = Color.WHITE;
    @Setter private Color underColor = Color.WHITE;
    @Setter private Color tipColor = Color.WHITE;
    @Setter private Color topColor = Color.WHITE;

    // ========== 尺寸与强度 ==========
    @Setter private float effectLevel = 0f;     // 整体透明度
    @Setter private float sizeMult = 1f;        // 基础尺寸倍率
    @Setter private float offset = 0f;          // 尖端偏移
    @Getter @Setter private float widthMult = 1f;
    @Setter private float lengthMult = 1f;

    public Moci_TipVortexVisual(ShipAPI ship, SpriteAPI centerSprite, SpriteAPI underSprite, SpriteAPI tipSprite) {
        super(CombatEngineLayers.ABOVE_SHIPS_LAYER);
        this.ship = ship;
        this.centerSprite = centerSprite;
        this.underSprite = underSprite;
        this.tipSprite = tipSprite;
    }

    /** 基础宽度：碰撞半径 * sizeMult */
    public float getBasicWidth() {
        return ship.getCollisionRadius() * sizeMult;
    }

    @Override
    public float getRenderRadius() {
        // Covers the cone's farthest reach: radius 100, sizeMult 1, lengthMult 2, widthMult 1 and
        // offset -20 give 100 + 200 + 20 = 320.
        return ship.getCollisionRadius() + Math.max(getBasicWidth() * widthMult, getBasicWidth() * lengthMult) + Math.abs(offset);
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);
    }

    @Override
    public void init(CombatEntityAPI entity) {
        super.init(entity);
        // The entity starts on the ship so its location is right before the first advance.
        entity.getLocation().set(ship.getLocation());
    }

    @Override
    public void advance(float amount) {
        // 跟随舰船
        entity.getLocation().set(ship.getLocation());
    }

    @Override
    public boolean isExpired() {
        return !Global.getCombatEngine().isEntityInPlay(ship);
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        float alpha = viewport.getAlphaMult() * effectLevel;
        // A zero effectLevel or a fully faded viewport skips all four layers.
        if (alpha <= 0f) return;

        float facing = ship.getFacing();
        float width = getBasicWidth() * widthMult;
        float length = getBasicWidth() * lengthMult;
        // 尖端在舰首前 offset 处，锥体向后延伸 length
        Vector2f tip = MathUtils.getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius() + offset, facing);
        // The center sits half a length behind the tip: radius 100, offset 10 and length 200 put
        // the tip 110 ahead of the ship center and the center 10 ahead.
        Vector2f center = MathUtils.getPointOnCircumference(tip, length * 0.5f, facing + 180f);

        renderLayer(underSprite, underColor, center, width * 1.1f, length, facing, alpha);
        renderLayer(centerSprite, centerColor, center, width, length, facing, alpha);
        // The top layer reuses centerSprite, narrower and shorter, and is drawn after the center
        // layer so it lies over it.
        renderLayer(centerSprite, topColor, center, width * 0.6f, length * 0.8f, facing, alpha);
        renderLayer(tipSprite, tipColor, tip, width * 0.4f, length * 0.25f, facing, alpha);
    }

    private static void renderLayer(SpriteAPI sprite, Color color, Vector2f loc, float width, float length, float facing, float alpha) {
        sprite.setSize(width, length);
        // The angle is facing minus 90 degrees so the sprite's length runs along the ship's
        // facing; settings are changed on the shared sprite in place, and each call sets all of
        // them before rendering.
        sprite.setAngle(facing - 90f);
        sprite.setColor(color);
        sprite.setAlphaMult(alpha);
        sprite.setAdditiveBlend();
        sprite.renderAtCenter(loc.x, loc.y);
    }
}
