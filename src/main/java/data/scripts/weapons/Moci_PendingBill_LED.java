/*
 * Drives a blinking weapon sprite with a matching light, and a frame animation tied to whether any
 * weapon in a slot whose id starts with "MAINGUN_" is firing. The first call builds a fader, an
 * interval timer and the frame bounds, and registers a permanent light with the light shader. Each
 * frame pauses the animation's own playback and reads the firing state once. The blinker then sets
 * sprite alpha and light strength, and the frame logic steps one frame at a time toward the last
 * frame when firing or frame 0 otherwise. Overload or venting doubles elapsed time, and a dead
 * ship removes the light and stops updates.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.FaderUtil;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lwjgl.util.vector.Vector2f;

public class Moci_PendingBill_LED implements EveryFrameWeaponEffectPlugin {

    // 状态控制 - 闪烁器
    private boolean once = true;
    private FaderUtil blinker;
    private IntervalUtil timer;

    // 光源相关
    private final boolean withLight = true;
    private StandardLight light;
    private Color glowColor;

    // 逐帧动画控制
    private int currentFrame = 0;
    private int targetFrame = 0;
    private float frameTimer = 0f;
    /**
     * Frames per second taken from the weapon animation, with 10 as the fallback.
     */
    private float weaponFrameRate = 10f; // 默认帧率

    // 主炮帧号缓存
    private int maxFrame = 0;           // 最后一帧帧号
    private int inactiveFrame = 0;      // 默认不开火帧号（0帧）
    private int activeFrame = 0;        // 开火时帧号

    // 时间间隔常量
    private static final float DEFAULT_INTERVAL = 4f;    // 默认闪烁间隔（秒）
    private static final float DEFAULT_BLINK_TIME = 4f;  // 单次闪烁时间（秒）
    private static final float DEFAULT_LIGHT_INTENSITY = 0.8f; // 默认光源强度
    private static final float DEFAULT_LIGHT_SIZE = 250f;      // 默认光源尺寸

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // 一次性初始化
        if (once) {
            // Runs once, before anything else, because it sets the first frame and creates the
            // light used below.
            initializeBlinker(weapon);
            once = false;
        }

        // 暂停动画自动播放，帧由本脚本控制
        weapon.getAnimation().pause();

        // 检查飞船状态
        if (weapon.getShip() != null && !weapon.getShip().isAlive()) {
            // Once the ship is dead, the light is unregistered and every later call returns here.
            cleanupLight();
            return;
        }

        // 时间推进
        float timeAdvancement = calculateTimeAdvancement(amount, weapon);

        // 检查是否有主炮开火
        boolean hasActiveMaingun = checkForActiveMaingun(weapon);

        // 第一部分：闪烁器逻辑
        processBlinkerLogic(timeAdvancement, weapon, hasActiveMaingun);

        // 第二部分：逐帧动画逻辑
        processMaingunFrameAnimation(timeAdvancement, weapon, hasActiveMaingun);
    }

    /**
     * 初始化闪烁器和相关组件
     */
    private void initializeBlinker(WeaponAPI weapon) {
        glowColor = weapon.getSpec().getGlowColor();
        timer = new IntervalUtil(DEFAULT_INTERVAL, DEFAULT_INTERVAL);
        // Starts at brightness 0 with two-second fade times.
        blinker = new FaderUtil(0f, 2f, 2f, false, true);
        // 从暗开始渐亮
        blinker.fadeIn();

        initializeFrameAnimation(weapon);
        createLight(weapon);
    }

    /**
     * 初始化帧动画相关参数
     */
    private void initializeFrameAnimation(WeaponAPI weapon) {
        // 获取动画总帧数和帧率
        if (weapon.getAnimation() != null) {
            weaponFrameRate = weapon.getAnimation().getFrameRate();
            // 如果帧率不合理，给个默认值
            if (weaponFrameRate <= 0) weaponFrameRate = 10f;

            int totalFrames = weapon.getAnimation().getNumFrames();

            if (totalFrames > 0) {
                maxFrame = totalFrames - 1;   // 最后一帧（从0开始）
                inactiveFrame = 0;            // 默认不开火：第0帧
                activeFrame = maxFrame;       // 开火时：最后一帧
            } else {
                // 无动画帧时设为默认值
                maxFrame = 0;
                inactiveFrame = 0;
                activeFrame = 0;
            }
        } else {
            weaponFrameRate = 10f; // 默认值
            maxFrame = 0;
            inactiveFrame = 0;
            activeFrame = 0;
        }

        // Assumes the weapon already has a ship, since the check walks that ship's weapons.
        boolean hasActiveMaingun = checkForActiveMaingun(weapon);

        // 根据当前状态初始化动画状态及设定初始目标帧
        currentFrame = inactiveFrame;
        // The current frame starts at 0 even when already firing, so the animation plays up from
        // frame 0.
        targetFrame = hasActiveMaingun ? activeFrame : inactiveFrame;
        frameTimer = 0f;

        // 立即设置初始帧
        weapon.getAnimation().setFrame(currentFrame);
    }

    /**
     * 创建光源
     */
    private void createLight(WeaponAPI weapon) {
        light = new StandardLight(weapon.getLocation(), new Vector2f(0f, 0f), new Vector2f(0f, 0f), weapon.getShip());
        // A permanent light stays registered until cleanupLight removes it.
        light.makePermanent();
        LightShader.addLight(light);
    }

    /**
     * 清理光源
     */
    private void cleanupLight() {
        if (light != null) {
            LightShader.removeLight(light);
            light = null;
        }
    }

    /**
     * 计算时间推进量
     */
    private float calculateTimeAdvancement(float amount, WeaponAPI weapon) {
        float timeAdvancement = amount;
        // 如果飞船过载或排气，闪烁加速1倍
        if (weapon.getShip() != null && weapon.getShip().getFluxTracker().isOverloadedOrVenting()) {
            // For example, 0.016 s of frame time counts as 0.032 s, so blinks and frame steps run
            // twice as fast.
            timeAdvancement = amount * 2f;
        }

        return timeAdvancement;
    }

    /**
     * 第一部分：闪烁器逻辑
     */
    private void processBlinkerLogic(float timeAdvancement, WeaponAPI weapon, boolean hasActiveMaingun) {
        // 根据主炮状态控制闪烁器
        if (hasActiveMaingun) {
            // 主炮开火 → 保持闪烁器亮起
            if (!blinker.isFadedIn() || blinker.getBrightness() < 1f) {
                // forceIn jumps straight to full brightness. The timer is replaced on every firing
                // frame, so the next idle blink waits a full interval.
                blinker.forceIn();
            }
            // 重置计时器
            timer = new IntervalUtil(DEFAULT_INTERVAL, DEFAULT_INTERVAL);
        } else {
            // 主炮未开火 → 定时闪烁
            if (blinker.isFadedOut()) {
                // The timer only runs while fully dark. After 4 s (2 s when overloaded) a fade-in
                // starts, and the fader advances from the next frame.
                timer.advance(timeAdvancement);
                if (timer.intervalElapsed()) {
                    blinker.fadeIn();
                }
            } else {
                // Nothing here calls a fade-out; the return to dark comes from the fader's own
                // settings.
                blinker.advance(timeAdvancement);
            }
        }

        // 更新武器透明度
        updateWeaponSprite(weapon);

        // 更新光源
        updateLight(weapon);
    }

    /**
     * 更新武器透明度
     */
    private void updateWeaponSprite(WeaponAPI weapon) {
        Color currentColor = weapon.getSprite().getColor();
        // Brightness 0..1 maps to alpha 0..255; 0.5 gives 127 after truncation.
        int alpha = (int) (blinker.getBrightness() * 255);
        Color newColor = new Color(
        currentColor.getRed(),
        currentColor.getGreen(),
        currentColor.getBlue(),
        alpha
        );
        weapon.getSprite().setColor(newColor);
    }

    /**
     * 更新光源
     */
    private void updateLight(WeaponAPI weapon) {
        if (light != null) {
            // 根据闪烁器亮度调整光源强度
            float brightness = blinker.getBrightness();
            // Intensity runs from 0.8 to 1.6 and size from 250 to 500; brightness 0.5 gives 1.2
            // and 375.
            light.setIntensity(DEFAULT_LIGHT_INTENSITY + DEFAULT_LIGHT_INTENSITY * brightness);
            light.setSize(DEFAULT_LIGHT_SIZE + DEFAULT_LIGHT_SIZE * brightness);

            // 光源颜色使用武器发光色
            if (glowColor != null) {
                light.setColor(glowColor);
            }
            // 更新光源位置
            light.setLocation(weapon.getLocation());
        }
    }

    /**
     * 第二部分：逐帧动画逻辑
     */
    private void processMaingunFrameAnimation(float timeAdvancement, WeaponAPI weapon, boolean hasActiveMaingun) {
        // 没有所属飞船时不运行
        if (weapon.getShip() == null) {
            return;
        }

        // 根据主炮状态设置目标帧
        int newTargetFrame = hasActiveMaingun ? activeFrame : inactiveFrame;

        if (newTargetFrame != targetFrame) {
            targetFrame = newTargetFrame;
        }

        // 处理逐帧动画 - 每帧都要执行，确保动画连续播放
        handleFrameTransition(timeAdvancement, weapon);
    }

   /**
     * 检查是否有主炮开火
     */
    private boolean checkForActiveMaingun(WeaponAPI weapon) {
        // Returns at the first firing main gun; this weapon counts too if its own slot matches.
        for (WeaponAPI shipWeapon : weapon.getShip().getAllWeapons()) {
            if (shipWeapon.getSlot() != null && shipWeapon.getSlot().getId() != null) {
                String slotId = shipWeapon.getSlot().getId();

                // 槽位id以MAINGUN_开头的视为主炮
                if (slotId.startsWith("MAINGUN_")) {
                    // 有充能且冷却完毕或处于连发中时视为开火
                    if (shipWeapon.getChargeLevel() > 0f && (shipWeapon.getCooldownRemaining() == 0f || shipWeapon.isInBurst())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 处理帧切换逻辑
     */
    private void handleFrameTransition(float timeAdvancement, WeaponAPI weapon) {
        // 如果已经到达目标帧，无需处理
        if (currentFrame == targetFrame) {
            return;
        }

        // 按武器自带帧率推进帧计时器
        frameTimer += timeAdvancement * weaponFrameRate;

        // 检查是否需要切换到下一帧
        if (frameTimer >= 1f) {
            // Any excess over 1 is dropped, so at most one frame step happens per call.
            frameTimer = 0f;

            // 计算下一帧
            currentFrame = calculateNextFrame();

            weapon.getAnimation().setFrame(currentFrame);
        }
    }

    /**
     * 计算下一帧 - 向目标帧逐帧靠近
     */
    private int calculateNextFrame() {
        // Steps one frame at a time. Going from 0 to a last frame of 5 takes five steps, and a
        // change of target mid-way walks back from the current frame.
        if (currentFrame < targetFrame) {
            return currentFrame + 1;
        } else if (currentFrame > targetFrame) {
            return currentFrame - 1;
        }

        return currentFrame;
    }
}
