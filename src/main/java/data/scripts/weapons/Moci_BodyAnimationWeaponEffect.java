/*
 * Plays a weapon's animation back and forth between its first and last frame, at the animation's
 * frame rate or at 30 fps if that rate is 0 or less. Setup waits until animation data exists, and
 * it is retried every frame while there is no animation or only one frame. Nothing plays on a dead
 * ship, a hulk or while paused.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

public class Moci_BodyAnimationWeaponEffect implements EveryFrameWeaponEffectPlugin {

    private float currentFrame = 0f;
    private boolean playingForward = true;
    private boolean initialized = false;
    private int numFrames = 0;
    private float frameRate = 30f; // 默认值，会在初始化时覆盖

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // 基础检查
        if (engine == null || weapon == null) return;

        // 暂停检查
        if (engine.isPaused()) return;

        // 船只存活检查
        if (weapon.getShip() == null || !weapon.getShip().isAlive() || weapon.getShip().isHulk()) {
            return;
        }

        // 初始化：在武器真正加载完毕后才访问动画信息
        if (!initialized) {
            if (weapon.getAnimation() == null) {
                return; // 动画数据还未准备好
            }

            numFrames = weapon.getAnimation().getNumFrames();
            frameRate = weapon.getAnimation().getFrameRate();

            // 如果帧率为0，使用默认值
            if (frameRate <= 0) {
                frameRate = 30f;
            }

            // 只有一帧或没有帧时，不需要动画
            if (numFrames <= 1) {
                return;
            }

            initialized = true;
        }

        // 没有动画数据，返回
        if (numFrames <= 1) return;

        // The frame position advances fractionally; at 10 fps and a 0.05 second frame it moves by
        // 0.5.
        float frameDelta = frameRate * amount;

        // 往复播放逻辑
        if (playingForward) {
            currentFrame += frameDelta;
            // The position is clamped at each end before reversing; with 5 frames it climbs to 4
            // and then falls back to 0.
            if (currentFrame >= numFrames - 1) {
                currentFrame = numFrames - 1;
                playingForward = false;
            }
        } else {
            currentFrame -= frameDelta;
            if (currentFrame <= 0) {
                currentFrame = 0f;
                playingForward = true;
            }
        }

        // Truncating to int keeps each frame shown until the position passes the next whole
        // number.
        weapon.getAnimation().setFrame((int) currentFrame);
    }
}
