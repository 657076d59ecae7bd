/*
 * Cycles a weapon's animation frames as a flicker whose speed comes from the animation's frame
 * rate setting, and stops it when the ship is not in a working state. Each frame, checkShipStates
 * sets the shared isActive flag. advance then either steps frames with updateAnimation or returns
 * to frame 0 with resetAnimation.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.Random;

public class Moci_BlinkerEffect_Remnants implements EveryFrameWeaponEffectPlugin {
    private float elapsed = 0f;
    private boolean isActive = true;
    private int currentFrame = 0;

    private static final float MAX_FPS = 30f;
    private static final float MIN_FPS = 1f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;

        if (weapon.getAnimation() == null) return;

        int totalFrames = weapon.getAnimation().getNumFrames();
        if (totalFrames < 1) return;

        ShipAPI ship = weapon.getShip();
        checkShipStates(ship);

        if (shouldAnimate(ship)) {
            updateAnimation(amount, weapon, totalFrames);
        } else {
            resetAnimation(weapon);
        }
    }

    private void checkShipStates(ShipAPI ship) {
        if (ship.isHulk()) {
            isActive = false;
            return;
        }

        if (ship.getFluxTracker().isVenting()) {
            isActive = false;
            return;
        }

        if (ship.getFluxTracker().isOverloaded()) {
            // While overloaded, each frame has a 1 in 4 chance of being active, so the animation
            // stutters on and off.
            isActive = new Random().nextInt(4) == 3;
            return;
        }

        isActive = true;
    }

    private boolean shouldAnimate(ShipAPI ship) {
        return isActive && ship.isAlive() && !ship.isHulk();
    }

    /**
     * 基于武器动画的 frameRate 反向映射动画播放速度：
     * - frameRate 在 [0,1] 范围内（由武器配置提供）
     * - 当 frameRate 较小（接近 0）时，播放速度接近 MAX_FPS (30 fps)
     * - 当 frameRate 接近 1 时，播放速度接近 MIN_FPS (1 fps)
     *
     * 实现：actualFrameRate = MAX_FPS - (MAX_FPS - MIN_FPS) * frameRate
     */
    private float getAdjustedFrameRate(WeaponAPI weapon) {
        float frameRate = weapon.getAnimation().getFrameRate();

        frameRate = Math.max(0f, Math.min(1f, frameRate)); // 限幅到 [0,1]

        return frameRate;
    }

    private float calculateFrameInterval(float frameRate) {
        // A higher configured frame rate means slower playback: 0 gives 30 fps, 1 gives 1 fps, and
        // 0.5 gives 15.5 fps, about 0.065 seconds per frame.
        float actualFPS = MAX_FPS - (MAX_FPS - MIN_FPS) * frameRate;
        return 1f / actualFPS;
    }

    private void updateAnimation(float deltaTime, WeaponAPI weapon, int totalFrames) {
        float frameRate = getAdjustedFrameRate(weapon);
        float frameInterval = calculateFrameInterval(frameRate);

        elapsed += deltaTime;

        // The loop lets one long frame step advance several animation frames, keeping leftover
        // time in elapsed; the modulo wraps back to frame 0.
        while (elapsed >= frameInterval) {
            currentFrame = (currentFrame + 1) % totalFrames;
            elapsed -= frameInterval;
        }

        weapon.getAnimation().setFrame(currentFrame);
    }

    /**
     * Clears accumulated time so the animation restarts cleanly from frame 0 when it resumes.
     */
    private void resetAnimation(WeaponAPI weapon) {
        elapsed = 0f;
        currentFrame = 0;
        weapon.getAnimation().setFrame(0);
    }
}
