/*
 * Drives the charge-up, shot and wind-down presentation of a charged weapon from the weapon's
 * state each frame. advance turns the weapon's charge level, firing flag and cooldown into
 * charging, firing and cooling flags. It moves a private 0–1 level up while charging, pins it at 1
 * while firing and lowers it while cooling, then calls one-shot handlers when a flag changes from
 * the previous call. While charging, particles, lens flares, four sprite layers and sounds all
 * scale with that level, and BoxUtil curves circle the fire point. Starting to fire or cool plays
 * a sound and resets the sprite state.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.Moci_bounty_plugin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.CurveEntity;
import org.boxutil.util.TransformUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicLensFlare;
import org.magiclib.util.MagicRender;

public class Moci_EnergyFocusEveryFrame implements EveryFrameWeaponEffectPlugin {
    
    // ========== 效果参数 ==========
    
    // 粒子汇聚效果
    private static final float CHARGE_PARTICLE_DISTANCE_MIN = 80f;    // 最小生成距离
    /**
     * Spawn ring for charge particles before level scaling; spawnConvergingParticles widens it to
     * 130–400 at full level. MIN also sets the radius and length of the charge curves.
     */
    private static final float CHARGE_PARTICLE_DISTANCE_MAX = 300f;   // 最大生成距离
    private static final float CHARGE_PARTICLE_SIZE_MIN = 5f;
    private static final float CHARGE_PARTICLE_SIZE_MAX = 15f;
    /**
     * Also the travel time: particle speed is distance divided by this, so each particle covers
     * its spawn distance within its lifetime.
     */
    private static final float CHARGE_PARTICLE_DURATION = 0.8f;
    private static final float CHARGE_PARTICLE_BRIGHTNESS = 1f;
    
    // 充能曲线效果
    private static final int CHARGE_CURVE_COUNT = 8;
    private static final float CHARGE_CURVE_WIDTH = 3f;
    
    // 膨胀成长火焰效果
    private static final float FLARE_BASE_SIZE = 20f;
    /**
     * flareSize runs linearly from 20 at level 0 to 100 at level 1, giving 60 at level 0.5.
     */
    private static final float FLARE_MAX_SIZE = 100f;   // 成长上限
    private static final Color FLARE_OUTER = new Color(100, 200, 255, 80);  // 蓝光最外层
    private static final Color FLARE_MIDDLE = new Color(150, 220, 255, 100); // 蓝光中层
    private static final Color FLARE_INNER = new Color(255, 255, 255, 200);  // 白光最内层
    
    // fx贴图效果缩放（1.5倍放大）
    private static final float FX_SCALE = 1.5f;
    
    // ========== 状态变量 ==========
    private boolean charging = false;
    private boolean firing = false;
    private boolean cooling = false;
    /**
     * Kept by this class rather than copied from the weapon. It rises at 2 per second while
     * charging, so a full ramp takes 0.5 s, and falls at 3 per second while cooling.
     */
    private float level = 0f;  // 0-1
    
    // 效果实体
    private final List<CurveEntity> chargeCurves = new ArrayList<>();
    private float chargeTimer = 0f;
    /**
     * Never reset, so the curves' rotation phase carries over from one charge to the next.
     */
    private float effectTimer = 0f;
    
    // 粒子计时器
    private final IntervalUtil particleTimer = new IntervalUtil(0.05f, 0.08f);
    /**
     * A fixed 0.1 s interval, so flares are emitted about ten times a second while charging.
     */
    private final IntervalUtil flareTimer = new IntervalUtil(0.1f, 0.1f);
    
    // fx特效贴图状态
    private float fx1Size = 0f;       // fx_1呼吸效果
    private float fx3Size = 0f;       // fx_3渐进放大 (0→0.5时0%→100%)
    private float fx2Rotation = 0f;   // fx_2魔法阵旋转 (0.5时开始)
    private float fx4Rotation = 0f;   // fx_4魔法阵旋转 (0.5时开始)
    private float fx2Alpha = 0f;      // fx_2闪动效果alpha
    private float fx4Alpha = 0f;      // fx_4闪动效果alpha
    private final IntervalUtil fxBlinkTimer = new IntervalUtil(0.15f, 0.25f);  // fx闪动计时器
    
    // 音效状态
    private boolean chargeLightPlayed = false;    // 轻音已播放
    /**
     * Cleared in onChargeStart; chargeHeavyPlayed limits the heavy cue to once per charge.
     */
    private boolean chargeHeavyPlayed = false;    // 重音已播放 (0.5时)
    private boolean loopSoundPlayed = false;      // 循环音已播放 (0.7时)
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || weapon == null) return;
        if (engine.isPaused()) return;
        
        // Captured before the flags are recomputed so the handler checks below can detect state
        // changes.
        boolean prevCharging = charging;
        boolean prevFiring = firing;
        
        // 更新状态
        float chargeLevel = weapon.getChargeLevel();
        // 冷却中充能值从1回落到0，不算充能也不算发射
        boolean inCooldown = weapon.getCooldownRemaining() > 0f;
        // Charging means strictly between 0 and 1 outside cooldown; at a full charge of 1 it
        // counts as not charging.
        charging = chargeLevel > 0f && chargeLevel < 1f && !inCooldown;
        // A weapon in cooldown counts as neither charging nor firing, even if isFiring still
        // reports true.
        firing = weapon.isFiring() && !inCooldown;
        // Cooling is any idle or cooldown frame with level still above zero, whatever happened before.
        cooling = !charging && !firing && level > 0f;
        
        // 更新等级
        if (charging) {
            // At 60 fps level gains about 0.033 per frame and reaches 1 after 30 frames, whatever
            // the weapon's own charge level is doing.
            level = Math.min(1f, level + amount * 2f);  // 充能速度控制
            chargeTimer += amount;
        } else if (firing) {
            // Firing pins level at 1 even if the charge ramp had not finished.
            level = 1f;
        } else if (cooling) {
            // From 1 this reaches 0 in about 0.33 s. At 0, cooling turns false and level stays put
            // until the next charge.
            level = Math.max(0f, level - amount * 3f);  // 冷却速度
        }
        
        effectTimer += amount;
        
        // ========== 1. 充能开始 ==========
        if (charging && !prevCharging) {
            onChargeStart(weapon);
        }
        
        // ========== 2. 充能中效果 ==========
        if (charging) {
            // Runs on every charging frame, after onChargeStart on the first one.
            updateChargeEffect(amount, engine, weapon);
        }
        
        // ========== 3. 发射时 ==========
        if (firing && !prevFiring) {
            onFireStart(weapon);
        }
        
        // ========== 4. 冷却时 ==========
        if (cooling && (prevFiring || prevCharging)) {
            // Fires once, on the first cooling frame after a charging or firing frame; later
            // cooling frames have both previous flags false.
            onCoolStart(weapon);
        }
        
        // ========== 5. 更新BoxUtil曲线 ==========
        updateCurves(amount, weapon);
        
        // 清理
        cleanupEntities();
    }
    
    /**
     * Zeroes chargeTimer and clears the sound flags and sprite state so the thresholds at 0.5 and
     * 0.7 can trigger again this charge.
     */
    private void onChargeStart(WeaponAPI weapon) {
        chargeTimer = 0f;
        
        // 重置特效状态
        chargeLightPlayed = false;
        chargeHeavyPlayed = false;
        loopSoundPlayed = false;
        resetFxEffects();
        
        // 播放充能轻音
        Global.getSoundPlayer().playSound(
            "Moci_WaveCannon_charge_light",
            1f, 1f,
            weapon.getLocation(),
            new Vector2f(0, 0)
        );
        chargeLightPlayed = true;
    }
    
    private void updateChargeEffect(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        Vector2f firePoint = weapon.getFirePoint(0);
        // Uses fire point 0 if the weapon has one, else the weapon's own location; every handler
        // that needs a position uses the same fallback.
        if (firePoint == null) firePoint = weapon.getLocation();
        
        // ========== 粒子汇聚效果 ==========
        particleTimer.advance(amount);
        if (particleTimer.intervalElapsed()) {
            spawnConvergingParticles(engine, weapon, firePoint);
        }
        
        // ========== 膨胀成长火焰效果 ==========
        flareTimer.advance(amount);
        if (flareTimer.intervalElapsed()) {
            createChargingFlare(engine, weapon, firePoint);
        }
        
        // ========== fx特效贴图渲染 ==========
        updateFxEffects(amount);
        // MagicRender.singleframe sprites last one frame, so they are resubmitted on every
        // charging frame.
        renderFxEffects(engine, weapon, firePoint);
        
        // ========== 音效控制 ==========
        updateChargeSounds(weapon, firePoint);
    }
    
    /**
     * Particle count and spawn ring grow with level. Level 0 gives 3 particles 80–300 units out,
     * and level 1 gives 15 particles 130–400 units out.
     */
    private void spawnConvergingParticles(CombatEngineAPI engine, WeaponAPI weapon, Vector2f firePoint) {
        // 粒子数量随充能增加
        int particleCount = (int)(3 + level * 12);
        float distanceMin = CHARGE_PARTICLE_DISTANCE_MIN + level * 50f;
        float distanceMax = CHARGE_PARTICLE_DISTANCE_MAX + level * 100f;
        
        for (int i = 0; i < particleCount; i++) {
            // 在发射口周围生成粒子（向外散开）
            float angle = (float) Math.random() * 360f;
            float distance = MathUtils.getRandomNumberInRange(distanceMin, distanceMax);
            
            Vector2f spawnPos = MathUtils.getPointOnCircumference(firePoint, distance, angle);
            
            // 速度指向发射口（汇聚效果 - 向内汇聚）
            Vector2f toCenter = Vector2f.sub(firePoint, spawnPos, null);
            // A particle 200 units out moves at 250 units per second and reaches the fire point as
            // its 0.8 s life ends, if the ship holds still.
            float speed = distance / CHARGE_PARTICLE_DURATION;
            // distance is at least 80, so the vector normalised here is never zero.
            toCenter.normalise();
            toCenter.scale(speed);
            
            // Both size bounds are scaled by 0.5 at level 0 up to 1 at level 1, giving 2.5–7.5 at
            // the start and 5–15 at full charge.
            float size = MathUtils.getRandomNumberInRange(
                CHARGE_PARTICLE_SIZE_MIN * (0.5f + level * 0.5f),
                CHARGE_PARTICLE_SIZE_MAX * (0.5f + level * 0.5f)
            );
            
            // Alpha runs from 150 at level 0 to 255 at level 1, so it stays inside Color's 0–255
            // range.
            Color particleColor = new Color(100, 200, 255, (int)(150 + level * 105));
            
            engine.addSmoothParticle(
                spawnPos,
                toCenter,
                size,
                CHARGE_PARTICLE_BRIGHTNESS,
                CHARGE_PARTICLE_DURATION,
                particleColor
            );
        }
    }
    
    private void createChargingFlare(CombatEngineAPI engine, WeaponAPI weapon, Vector2f firePoint) {
        // Each layer below starts at its own level threshold and scales off this base size, so the
        // outer, middle and inner flares appear in turn.
        float flareSize = FLARE_BASE_SIZE + (FLARE_MAX_SIZE - FLARE_BASE_SIZE) * level;
        
        // 外层光晕（蓝光）
        if (level > 0.1f) {
            // The outer layer shows above level 0.1 and its alpha climbs from 30 toward 80. Its
            // size is 60 × 0.8 = 48 at level 0.5 and 100 × 1.2 = 120 at level 1.
            float outerAlpha = Math.min(80, 30 + (80 - 30) * level);
            Color outerColor = new Color(FLARE_OUTER.getRed(), FLARE_OUTER.getGreen(), FLARE_OUTER.getBlue(), (int)outerAlpha);
            float outerSize = flareSize * (0.4f + 0.8f * level);
            
            // The +90 turns each flare across the weapon's facing.
            MagicLensFlare.createSharpFlare(
                engine,
                weapon.getShip(),
                firePoint,
                4f,
                outerSize,  // 外层更大
                weapon.getCurrAngle() + 90f,
                outerColor,
                outerColor
            );
        }
        
        // 中层光晕（蓝光）- 渐进放大（20%→50%）
        if (level > 0.5f) {
            // At level 0.75 the progress is 0.5 and flareSize is 80, so the middle flare gets
            // alpha 70 and size 80 × 0.35 = 28.
            float middleProgress = (level - 0.5f) / 0.5f;  // 0-1
            float middleAlpha = Math.min(100, 40 + (100 - 40) * middleProgress);
            Color middleColor = new Color(FLARE_MIDDLE.getRed(), FLARE_MIDDLE.getGreen(), FLARE_MIDDLE.getBlue(), (int)middleAlpha);
            float middleSize = flareSize * (0.2f + 0.3f * middleProgress);
            
            MagicLensFlare.createSharpFlare(
                engine,
                weapon.getShip(),
                firePoint,
                3f,
                middleSize,  // middle layer
                weapon.getCurrAngle() + 90f,
                middleColor,
                middleColor
            );
        }
        
        // 内层光晕（白光）- 渐进放大（5%→15%）
        if (level > 0.85f) {
            // At level 0.925 the progress is 0.5 and flareSize is 94, so the inner flare gets
            // alpha 75 and size 94 × 0.10 = 9.4.
            float innerProgress = (level - 0.85f) / 0.15f;  // 0-1
            Color innerColor = new Color(FLARE_INNER.getRed(), FLARE_INNER.getGreen(), FLARE_INNER.getBlue(), (int)(150 * innerProgress));
            float innerSize = flareSize * (0.05f + 0.10f * innerProgress);
            
            MagicLensFlare.createSharpFlare(
                engine,
                weapon.getShip(),
                firePoint,
                2f,
                innerSize,  // innermost layer
                weapon.getCurrAngle() + 90f,
                innerColor,
                innerColor
            );
        }
    }
    
    // ========== fx特效更新与渲染 ==========
    private void updateFxEffects(float amount) {
        // fx_1: level 0→0.5时，大小从0%到100%
        if (level <= 0.5f) {
            // At level 0.25 both sprites are at half size; from 0.5 up they stay at full size.
            float progress = level / 0.5f;  // 0-1
            fx1Size = progress;
            fx3Size = progress;  // fx_3同步放大
        } else {
            fx1Size = 1f;
            fx3Size = 1f;
        }
        
        // fx_2和fx_4: level 0.5时开始渐入旋转并闪动
        if (level >= 0.5f) {
            // 魔法阵旋转
            fx2Rotation += amount * 120f;  // fx_2旋转速度
            // The rings turn at 120 and 90 degrees per second. One subtraction keeps each angle
            // under 360 because a frame's step is only a few degrees.
            fx4Rotation += amount * 90f;   // fx_4旋转速度（略慢一些）
            if (fx2Rotation >= 360f) fx2Rotation -= 360f;
            if (fx4Rotation >= 360f) fx4Rotation -= 360f;
            
            // 闪动：随机刷新alpha
            fxBlinkTimer.advance(amount);
            if (fxBlinkTimer.intervalElapsed()) {
                // Each blink picks a fresh alpha between 180 and 255 for each ring independently.
                fx2Alpha = 180f + 75f * (float) Math.random();
                fx4Alpha = 180f + 75f * (float) Math.random();
            }
            
            // At level 0.5 the factor is 0, so the rings stay invisible; at level 1 the blinked
            // alpha stands unscaled.
            float fadeInProgress = (level - 0.5f) / 0.5f;  // 0-1
            fx2Alpha *= fadeInProgress;
            fx4Alpha *= fadeInProgress;
        } else {
            // Below level 0.5 both rings are hidden.
            fx2Alpha = 0f;
            fx4Alpha = 0f;
        }
    }
    
    /**
     * Draws four sprite layers centred on the fire point, each only when its size or alpha is
     * above zero. fx_1 and fx_3 grow with level, while fx_2 and fx_4 keep a fixed size and carry
     * rotation and blink alpha instead.
     */
    private void renderFxEffects(CombatEngineAPI engine, WeaponAPI weapon, Vector2f firePoint) {
        // ========== 原装比例渲染 ==========
        // fx_1: 原441x441，0→0.5时大小0%→100%
        if (fx1Size > 0f) {
            float alpha = 150 + 105 * level;  // alpha根据level增加
            Color fx1Color = new Color(255, 255, 255, (int)alpha);
            
            // At level 0.25 fx1Size is 0.5, so the sprite spans 220.5 units.
            float fx1W = 441f * fx1Size;  // 原装441
            float fx1H = 441f * fx1Size;
            
            MagicRender.singleframe(
                Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_1"),
                firePoint,
                new Vector2f(fx1W, fx1H),
                0f,
                fx1Color,
                true
            );
        }
        
        // fx_3: 原66x66，0→0.5时大小0%→100%（与fx_1同步）
        if (fx3Size > 0f) {
            float alpha = 150 + 105 * level;  // alpha根据level增加
            Color fx3Color = new Color(255, 255, 255, (int)alpha);
            
            float fx3W = 66f * fx3Size;   // 原装66
            float fx3H = 66f * fx3Size;
            
            MagicRender.singleframe(
                Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_3"),
                firePoint,
                new Vector2f(fx3W, fx3H),
                0f,
                fx3Color,
                true
            );
        }
        
        // fx_2: 原285x285，0.5时出现，旋转，alpha渐入
        if (fx2Alpha > 0f) {
            Color fx2Color = new Color(255, 255, 255, (int)fx2Alpha);
            
            float fx2W = 285f;  // 原装285
            float fx2H = 285f;
            
            MagicRender.singleframe(
                Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_2"),
                firePoint,
                new Vector2f(fx2W, fx2H),
                fx2Rotation,
                fx2Color,
                true
            );
        }
        
        // fx_4: 原318x318，0.5时出现，旋转展开，alpha渐入
        if (fx4Alpha > 0f) {
            Color fx4Color = new Color(255, 255, 255, (int)fx4Alpha);
            
            float fx4W = 318f;  // 原装318
            float fx4H = 318f;
            
            MagicRender.singleframe(
                Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_4"),
                firePoint,
                new Vector2f(fx4W, fx4H),
                fx4Rotation,
                fx4Color,
                true
            );
        }
    }
    
    /**
     * Called on charge, fire and cool start, so each phase begins with the rings hidden at angle 0
     * and the blink timer's elapsed time zeroed.
     */
    private void resetFxEffects() {
        fx1Size = 0f;
        fx3Size = 0f;
        fx2Rotation = 0f;
        fx4Rotation = 0f;
        fx2Alpha = 0f;
        fx4Alpha = 0f;
        fxBlinkTimer.setElapsed(0f);
    }
    
    // ========== 音效控制（0.5和0.7时触发） ==========
    private void updateChargeSounds(WeaponAPI weapon, Vector2f firePoint) {
        // 0.5时：播放重音
        if (!chargeHeavyPlayed && level >= 0.5f) {
            // The flag is set before playing, so the cue sounds once even though level stays at or
            // above 0.5 for many frames.
            chargeHeavyPlayed = true;
            Global.getSoundPlayer().playSound(
                "Moci_WaveCannon_charge_heavy",
                1f, 1f,
                firePoint,
                weapon.getShip().getVelocity()
            );
        }
        
        // 0.7时：播放循环音（playLoop需每帧调用才能持续）
        if (level >= 0.7f) {
            // Only reached from updateChargeEffect, so the loop is requested only on charging
            // frames at level 0.7 or more. Pitch rises from 1.21 at 0.7 to 1.3 at full level.
            loopSoundPlayed = true;
            Global.getSoundPlayer().playLoop(
                "Moci_WaveCannon_loop",
                weapon.getShip(),
                1f, 1f + level * 0.3f,
                firePoint,
                weapon.getShip().getVelocity()
            );
        }
    }
    
    private void onFireStart(WeaponAPI weapon) {
        Vector2f firePoint = weapon.getFirePoint(0);
        if (firePoint == null) firePoint = weapon.getLocation();
        
        // 播放发射音效
        if (level >= 0.8f) {
            // Pitch 0.9 + 0.2 × level gives 1.06 at level 0.8 and 1.1 at level 1.
            Global.getSoundPlayer().playSound(
                "Moci_WaveCannon_shot_heavy",
                1f, 0.9f + level * 0.2f,
                firePoint,
                weapon.getShip().getVelocity()
            );
        } else {
            Global.getSoundPlayer().playSound(
                "Moci_WaveCannon_shot_light",
                1f, 1f,
                firePoint,
                weapon.getShip().getVelocity()
            );
        }
        
        // 重置特效
        resetFxEffects();
    }
    
    /**
     * Plays the end sound at the fire point and clears the sprite state; the loop sound is no
     * longer requested once charging stops.
     */
    private void onCoolStart(WeaponAPI weapon) {
        Vector2f firePoint = weapon.getFirePoint(0);
        if (firePoint == null) firePoint = weapon.getLocation();
        
        // 播放结束音效
        Global.getSoundPlayer().playSound(
            "Moci_WaveCannon_end",
            1f, 1f,
            firePoint,
            weapon.getShip().getVelocity()
        );
        
        // 重置特效
        resetFxEffects();
    }
    
    /**
     * 充能时保持CHARGE_CURVE_COUNT条从外圈指向发射口的曲线，随时间绕发射口旋转；不充能时删除
     */
    private void updateCurves(float amount, WeaponAPI weapon) {
        // Without BoxUtil no curves are ever made or deleted.
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) return;
        if (!charging) {
            // Curves are marked deleted here, and cleanupEntities drops them once they report
            // hasDelete, so the next charge builds a fresh set.
            for (CurveEntity c : chargeCurves) c.delete();
            return;
        }
        Vector2f firePoint = weapon.getFirePoint(0);
        if (firePoint == null) firePoint = weapon.getLocation();
        
        // Tops the list up to eight, which also replaces any curve dropped after being deleted
        // elsewhere.
        while (chargeCurves.size() < CHARGE_CURVE_COUNT) {
            CurveEntity curve = new CurveEntity();
            // Each line is as long as the ring radius, so pointing it inward from the ring makes
            // it end at the fire point.
            curve.initSmoothLine(
                new Vector2f(0, 0),
                CHARGE_PARTICLE_DISTANCE_MIN,
                FLARE_OUTER,
                FLARE_INNER,
                CHARGE_CURVE_WIDTH,
                0.5f
            );
            curve.setAdditiveBlend();
            CombatRenderingManager.addEntity((byte) 2, curve);
            chargeCurves.add(curve);
        }
        
        // 每条曲线起点在发射口外圈，朝向发射口，整体每秒绕发射口转90度
        for (int i = 0; i < chargeCurves.size(); i++) {
            // Curves sit 45 degrees apart. After 2 s of effectTimer, curve 1 is at 180 + 45 = 225
            // degrees.
            float angle = effectTimer * 90f + i * 360f / CHARGE_CURVE_COUNT;
            Vector2f start = MathUtils.getPointOnCircumference(firePoint, CHARGE_PARTICLE_DISTANCE_MIN, angle);
            // Adding 180 points the line from its start on the ring back toward the fire point.
            chargeCurves.get(i).setModelMatrix(TransformUtil.createModelMatrixVanilla(start, angle + 180f, null));
        }
    }
    
    private void cleanupEntities() {
        // Removes null or deleted curves, including the ones updateCurves deleted when charging
        // ended.
        chargeCurves.removeIf(c -> c == null || c.hasDelete());
    }
    
    /**
     * Exposes the level this class keeps, not the weapon's raw charge level.
     */
    public float getLevel() {
        return level;
    }
}
