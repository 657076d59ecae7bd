/*
 * Plays a flipbook animation from a sprite sheet laid out as a rows × cols grid of equal frames.
 * Each frame, advance moves the location by a constant velocity and picks the frame index from
 * elapsed time. render then draws that frame's texture region centred on the location, on the
 * layer above ships and missiles. Once the full duration has passed, finished stops both updating
 * and drawing, and isExpired reports it.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * Moci通用精灵动画渲染器
 * 用于渲染翻页动画效果
 */
public class Moci_SpriteAnimationRenderer extends BaseCombatLayeredRenderingPlugin {

    private final Vector2f location;
    private final Vector2f velocity; // 速度向量
    private final SpriteAPI sprite;
    private final int rows, cols, totalFrames;
    private final float frameDuration;
    private final float size;
    private final float rotation;
    private final Color tintColor;
    private final float alpha;
    private final boolean additive;

    private float elapsed = 0f;
    private int currentFrame = 0;
    private boolean finished = false;

    public Moci_SpriteAnimationRenderer(Vector2f location, Vector2f velocity, String spriteCategory, String spriteName,
                                        int rows, int cols, int totalFrames, float duration,
                                        float size, float rotation, Color tintColor, float alpha, boolean additive) {
        // The location and velocity are copied, so later changes to the caller's vectors do not
        // move the animation.
        this.location = new Vector2f(location);
        this.velocity = velocity != null ? new Vector2f(velocity) : new Vector2f(0, 0);
        this.rows = rows;
        this.cols = cols;
        this.totalFrames = totalFrames;
        // For example, a 1 s duration over 20 frames gives 0.05 s per frame. totalFrames must be
        // positive for this division to be meaningful.
        this.frameDuration = duration / totalFrames;
        this.size = size;
        this.rotation = rotation;
        this.tintColor = tintColor;
        this.alpha = alpha;
        this.additive = additive;

        // 加载精灵
        this.sprite = Global.getSettings().getSprite(spriteCategory, spriteName);
        // layer is the inherited field that tells the engine which layer to render this plugin on.
        this.layer = CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER;

        if (additive) {
            sprite.setAdditiveBlend();
        }

        // 设置初始帧
        updateFrame();
    }

    private void updateFrame() {
        // This runs only when the sprite lookup returned something. render also checks for null,
        // so a missing sprite simply draws nothing.
        if (sprite == null) return;

        // 设置精灵尺寸
        sprite.setSize(size, size);

        // 计算中心偏移：取一帧自身的中心（按渲染尺寸），与该帧在图集中的位置无关，所以每帧都画在同一处
        float centerX = 0.5f * size / cols;
        // For example, with size 64 on a 4 × 4 sheet, the centre is (8, 8).
        float centerY = 0.5f * size / rows;
        sprite.setCenter(centerX, centerY);

        // 设置旋转和颜色
        sprite.setAngle(rotation);
        if (tintColor != null) {
            sprite.setColor(tintColor);
        }
        sprite.setAlphaMult(alpha);
    }

    @Override
    public void advance(float amount) {
        if (finished) return;

        if (!Global.getCombatEngine().isPaused()) {
            elapsed += amount;

            // 更新位置
            location.x += velocity.x * amount;
            location.y += velocity.y * amount;

            // 计算当前帧
            // Clamped to totalFrames - 1, so a long step still lands on the last frame, which stays
            // until the time check below ends playback.
            int newFrame = Math.min((int)(elapsed / frameDuration), totalFrames - 1);
            // The frame's look is set up again only when the index actually changes, not on every
            // tick.
            if (newFrame != currentFrame && newFrame < totalFrames) {
                currentFrame = newFrame;
                updateFrame();
            }

            // 检查是否播放完毕
            if (currentFrame >= totalFrames - 1 && elapsed >= frameDuration * totalFrames) {
                finished = true;
            }
        }
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        if (sprite == null || finished) return;

        // 渲染当前帧
        int row = currentFrame / cols;
        int col = currentFrame % cols;

        float texX = (float) col / cols;
        float texY = (float) row / rows;
        float texWidth = 1f / cols;
        float texHeight = 1f / rows;

        sprite.renderRegionAtCenter(location.x, location.y, texX, texY, texWidth, texHeight);
    }

    @Override
    public float getRenderRadius() {
        // The visible radius is the full sprite size, which is larger than the drawn half-extent,
        // so culling never clips the frame.
        return size;
    }

    public boolean isExpired() {
        return finished;
    }

    @Override
    public void init(CombatEntityAPI entity) {
        // If an entity is attached, it is moved to the animation's starting location.
        this.entity = entity;
        if (entity != null) {
            entity.getLocation().set(location);
        }
    }
}
