/*
 * Runs a ship system's visuals and an optional delayed explosion in Starsector combat. While the
 * system charges in, it fades the ship out, grows layered sprites, lens flares and a wave
 * distortion around it, then fades them as the charge-in completes. During charge-out it shrinks
 * the flares and wave and lowers fx5Alpha. apply runs every frame; during IN it calls
 * updateFxEffects, which turns effectLevel into sizes and alphas kept in instance fields, then
 * renderFxEffects, which draws those sprites for that frame. On the first OUT frame, ships with
 * the Moci_PhaseShiftArmor hull mod record their location, and unapply later spawns an energy
 * explosion, particles and a ripple at that point.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import data.scripts.MathPersonal;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.distortion.WaveDistortion;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicLensFlare;
import org.magiclib.util.MagicRender;

public class Moci_PhaseCrossing_Simple extends BaseShipSystemScript {
    
    // 扭曲效果通过外部shader实现
    private WaveDistortion wave = null;
    
    // 扭曲围绕发光颜色
    public static final Color GLOW_1 = new Color(68, 82, 255, 100);
    /**
     * GLOW_1 and GLOW_2 are the fringe and core colours of the outer lens flare; apply copies them
     * each frame with alpha scaled by the flare alpha multiplier.
     */
    public static final Color GLOW_2 = new Color(58, 150, 255, 150);
    /**
     * Used as both colours of the smaller core flare drawn over the outer one.
     */
    public static final Color GLOW_CORE = new Color(161, 216, 255, 150);
    
    // 爆发效果配置
    private static final Color EXPLODE_COLOR = new Color(62, 123, 237, 75);
    
    // 可调整的参数
    private static final float FINAL_BURST_MULTIPLIER = 1.0f; // 最后爆发阶段的倍率，可以调整这个值
    
    // FX效果变量
    private float fx1Size = 0f;
    /**
     * fx1Size and fx3Size multiply their sprites' dimensions; renderFxEffects skips a sprite whose
     * size is 0, which is also the reset value.
     */
    private float fx3Size = 0f;
    /**
     * fx2Size and fx4Size start at 1 because they act as breathing multipliers; the sprites stay
     * hidden until their alpha rises above 0.
     */
    private float fx2Size = 1.0f;
    private float fx4Size = 1.0f;
    /**
     * Alphas are kept in 0 to 255 and cast to int for Color.
     */
    private float fx2Alpha = 0f;
    private float fx4Alpha = 0f;
    /**
     * fx5Alpha is lowered both by updateFxEffects and by apply during OUT.
     */
    private float fx5Alpha = 0f;
    /**
     * Phase in radians of the breathing sine, advanced by 4 per second of frame time, so one
     * breath lasts about 1.57 seconds.
     */
    private float breathingTimer = 0f;
    /**
     * Latches once effectLevel reaches 1 and switches updateFxEffects into time-based fading until
     * resetFxEffects clears it.
     */
    private boolean isEffectLevel1Reached = false; // effectLevel是否已到达1
    

    
    /**
     * Makes the location check run only on the first OUT frame of each activation; cleared again
     * on every IN frame.
     */
    private boolean hasJumped = false;
    /**
     * Set when a location has been recorded and cleared by unapply, so each recorded jump produces
     * one explosion.
     */
    private boolean Once = false;
    private Vector2f recordedLocation = new Vector2f(); // 记录跳跃位置
    
    /**
     * Each frame: IN updates and draws the sprites, IN and OUT draw flares, ship alpha follows 1
     * minus effectLevel, the wave is created, driven or dropped, and jump and reset bookkeeping
     * runs last.
     */
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        ShipAPI the_ship = (ShipAPI) stats.getEntity();
        Vector2f ship_loc = the_ship.getLocation();
        CombatEngineAPI engine = Global.getCombatEngine();
        // Seconds elapsed in the last frame, used to make fades independent of frame rate.
        float amount = engine.getElapsedInLastFrame();
        
        // FX效果处理
        if (engine != null) {
            // MagicRender.singleframe draws for one frame only, so the sprites must be recomputed
            // and drawn on every IN frame.
            if (state == State.IN) {
                // 更新FX效果
               updateFxEffects(amount, effectLevel);
                
                // 渲染FX效果
               renderFxEffects(engine, the_ship, effectLevel);
            }
        }
        
        // 镜头闪光效果
        if (engine != null && (state == State.IN || state == State.OUT)) {
            // Both multipliers stay at 1 below effectLevel 0.9 during IN.
            float flareMultiplier = 1.0f;
            float flareAlphaMultiplier = 1.0f;
            
            if (state == State.IN) {
                // IN阶段的倍率逻辑（和FX阶段逻辑一样）
                if (effectLevel >= 0.9f && effectLevel < 0.95f) {
                    // 0.9到0.95期间，倍率从1.0变为FINAL_BURST_MULTIPLIER
                    float burstProgress = (effectLevel - 0.9f) / 0.05f;
                    // With FINAL_BURST_MULTIPLIER at 1.0 this ramp stays at 1; in the next band
                    // effectLevel 0.975 gives shrinkProgress 0.5, so flare size and alpha are both
                    // halved.
                    flareMultiplier = 1.0f + (FINAL_BURST_MULTIPLIER - 1.0f) * burstProgress;
                } else if (effectLevel >= 0.95f) {
                    // 0.95到1.0期间，倍率从FINAL_BURST_MULTIPLIER变为0
                    float shrinkProgress = (effectLevel - 0.95f) / 0.05f;
                    flareMultiplier = FINAL_BURST_MULTIPLIER * (1.0f - shrinkProgress);
                    flareAlphaMultiplier = 1.0f - shrinkProgress;
                }
                // 0.9以前保持1.0
            } else {
                // 闪光是线性减小，不到0就没了，所以需要同步改变透明度
                flareMultiplier = FINAL_BURST_MULTIPLIER * effectLevel;
                // During OUT size and alpha follow effectLevel directly, for example 0.4 gives 40
                // percent length and 40 percent alpha.
                flareAlphaMultiplier = effectLevel;
            }
            
            // 修改GLOW颜色的透明度
            Color out_glow_1 = new Color(GLOW_1.getRed(), GLOW_1.getGreen(), GLOW_1.getBlue(), (int)(GLOW_1.getAlpha() * flareAlphaMultiplier));
            // For example, with a multiplier of 0.5, GLOW_2's alpha 150 becomes 75.
            Color out_glow_2 = new Color(GLOW_2.getRed(), GLOW_2.getGreen(), GLOW_2.getBlue(), (int)(GLOW_2.getAlpha() * flareAlphaMultiplier));

            
            // Outer flare with thickness 9, length 3.5 times the collision radius times the
            // multiplier, angled at facing plus 90 degrees so it lies across the ship's heading.
            MagicLensFlare.createSharpFlare(engine, the_ship, ship_loc, 9f, the_ship.getCollisionRadius() * 3.5f * flareMultiplier, the_ship.getFacing() + 90f, out_glow_1, out_glow_2);
            
            // 创建核心闪光 - 使用保存的核心颜色并调整透明度
            float core_alpha = (state == State.IN) ? effectLevel * flareAlphaMultiplier : flareAlphaMultiplier;
            // During IN the core alpha is also scaled by effectLevel, so at 0.5 with multiplier 1
            // the core alpha is 150 times 0.5, or 75; during OUT only the multiplier applies.
            Color glow_core_modified = new Color(GLOW_CORE.getRed(), GLOW_CORE.getGreen(), GLOW_CORE.getBlue(), (int)(GLOW_CORE.getAlpha() * core_alpha));
            // Core flare is a fifth the length of the outer one and thickness 5, with the same
            // angle.
            MagicLensFlare.createSharpFlare(engine, the_ship, ship_loc, 5f, the_ship.getCollisionRadius() * 3.5f * 0.2f * flareMultiplier, the_ship.getFacing() + 90f, glow_core_modified, glow_core_modified);
        }
        
        // 舰船随效果等级逐渐隐去
        the_ship.setExtraAlphaMult(1f - effectLevel);

        // 扭曲效果
        if (state == State.IN) {
            // The first IN frame with no wave creates one at twice the collision radius and
            // registers it with the shader; later IN frames shrink it by 50 per unit of
            // effectLevel and raise intensity to sqrt(effectLevel) times 60 plus 15, so 0.25 gives
            // 45.
            if (wave == null) {
                wave = new WaveDistortion(ship_loc, new Vector2f(0, 0));
                wave.setSize(the_ship.getCollisionRadius() * 2f);
                wave.setIntensity(15f);
                wave.setArc(0f, 360f);
                wave.flip(true);
                DistortionShader.addDistortion(wave);
            } else {
                // 强度随effectLevel增强
                float intensity = (float) (Math.sqrt(effectLevel) * 60);
                wave.setLocation(ship_loc);
                wave.setSize(the_ship.getCollisionRadius() - effectLevel * 50f);
                wave.setIntensity(intensity + 15f);
            }
        }
        
        if (state == State.OUT && wave != null) {
            // Intensity is (1 minus effectLevel) times 60, so effectLevel 0.5 gives 30.
            float fadeIntensity = (1.0f - effectLevel) * 60f;
            wave.setLocation(ship_loc);
            wave.setIntensity(fadeIntensity);
            // 淡出完毕删除
            if (effectLevel < 0.1f) {
                // Once effectLevel drops below 0.1 the wave fades its size over 0.5 and the
                // reference is dropped, so the next IN frame builds a new wave.
                wave.fadeOutSize(0.5f);
                wave = null;
            }
        }

        // OUT阶段fx5淡出
        if (state == State.OUT) {
            // At 8 times 255 per second, a full alpha of 255 reaches 0 in one eighth of a second.
            float fadeSpeed = 8.0f; // 淡出速度
            fx5Alpha = MathPersonal.clamp(0f, 255f, fx5Alpha - amount * fadeSpeed * 255f);
        }

        // 记录跳跃位置（仅限装有Moci_PhaseShiftArmor的舰船）
        if (state == State.OUT && !hasJumped) {
            // Set before the hull mod check, so ships without the hull mod also skip this block
            // for the rest of OUT.
            hasJumped = true;
            ShipAPI ship = (ShipAPI) stats.getEntity();
            // A location is recorded only when none is pending; copying it into a new vector keeps
            // it fixed while the ship moves on.
            if(ship.getVariant().hasHullMod("Moci_PhaseShiftArmor") && !Once){
                recordedLocation = new Vector2f(stats.getEntity().getLocation());
                Once = true;
            }

        }

        // IN阶段重置跳跃标记
        if (state == State.IN) {
            // Cleared on every IN frame so the next charge-out can record again.
            hasJumped = false;
        }
        
        // 重置FX效果
        if (state == State.IN && effectLevel < 0.1f) {
            // Low effectLevel during IN marks a fresh activation, so all sprite state and the fade
            // latch start over.
            resetFxEffects();
        }
    }
    
    /**
     * Fires only when a location is pending for a ship with the hull mod, clearing Once first so
     * one recording gives one explosion.
     */
    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();
        CombatEngineAPI engine = Global.getCombatEngine();
        
        if(ship.getVariant().hasHullMod("Moci_PhaseShiftArmor") && Once){
            Once = false;
            // 爆炸参数
            float radius = 400f;
            float coreRadius = 200f;
            float duration = 1f;
            float maxDamage = 1500f;
            float particleSizeMin = 6.0f;
            float particleSizeRange = 10.0f;
            float particleDuration = 0.5f;
            int particleCount = 150;

            // 爆炸
            DamagingExplosionSpec explosionSpec = new DamagingExplosionSpec(duration,radius,coreRadius,maxDamage,0,
            CollisionClass.PROJECTILE_NO_FF,CollisionClass.PROJECTILE_NO_FF,particleSizeMin,particleSizeRange,
            particleDuration,particleCount, EXPLODE_COLOR, EXPLODE_COLOR);
            // Explosion of radius 400 with a 200 core and 1500 maximum energy damage, using
            // PROJECTILE_NO_FF collision.
            explosionSpec.setDamageType(DamageType.ENERGY);
            explosionSpec.setUseDetailedExplosion(true);
            explosionSpec.setSoundSetId("Moci_WarpSound");
            
            // Centred on the recorded jump point, not on the ship's current location, with the
            // ship as its source.
            engine.spawnDamagingExplosion(explosionSpec,ship, recordedLocation);

            for (int i = 0; i < 200; i++) {
                // Each of 200 particles picks a random angle and a distance of 50 to 200 from the
                // recorded point.
                Vector2f point = MathPersonal.getVector(recordedLocation, MathPersonal.getRandomAngle(), MathPersonal.randBetween(50f, 200f));
                Vector2f vel = Vector2f.sub(point, recordedLocation, null);
                float dur = MathPersonal.randBetween(0.3f, 0.6f);
                // Velocity is the offset divided by lifetime, so each particle reaches its point
                // as it expires; an offset of 120 over 0.4 seconds gives speed 300.
                vel.scale(1f / dur);
                // Particle size is random between 6 and 16, matching the explosion's particle size
                // range.
                engine.addSmoothParticle(recordedLocation, vel, MathPersonal.randBetween(particleSizeMin, particleSizeMin + particleSizeRange), 1f, dur, EXPLODE_COLOR);
            }

            float lifetime = 0.8f;
            RippleDistortion Rip = new RippleDistortion();
            Rip.setLocation(recordedLocation);
            Rip.setIntensity(150f);
            Rip.setLifetime(lifetime);
            // A frame rate of 60 over the 0.8 second lifetime is 75; size fades in over the first
            // 0.2 seconds and intensity fades over the whole lifetime.
            Rip.setFrameRate(60.0f/lifetime);
            Rip.setCurrentFrame(0);
            Rip.setSize(radius);
            Rip.fadeInSize(0.25f*lifetime);
            Rip.fadeOutIntensity(lifetime);
            Rip.flip(true);
            DistortionShader.addDistortion(Rip);
        }
    }
    
    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Only index 0 returns a status line, with the same text in every state; other indices
        // return null.
        if (index == 0) {
            return new StatusData("玻色子跳跃 - 跳跃中", false);
        }
        return null;
    }
    
    /**
     * 更新FX效果
     */
    private void updateFxEffects(float amount, float effectLevel) {
        // 检测effectLevel是否到达1
        if (effectLevel >= 1.0f && !isEffectLevel1Reached) {
            // Once set, this stays true through later IN frames and only resetFxEffects clears it.
            isEffectLevel1Reached = true;
        }
        
        // 到达1后进入淡出阶段
        if (isEffectLevel1Reached) {
            // 开始淡出
            float shrinkSpeed = 8.0f;
            // Sizes drop by 8 per second and alphas by 8 times 255 per second, so a size of 1 or
            // an alpha of 255 is gone in 0.125 seconds.
            fx1Size = MathPersonal.clamp(0f, Float.MAX_VALUE, fx1Size - amount * shrinkSpeed);
            fx3Size = MathPersonal.clamp(0f, Float.MAX_VALUE, fx3Size - amount * shrinkSpeed);
            fx2Alpha = MathPersonal.clamp(0f, 255f, fx2Alpha - amount * shrinkSpeed * 255f);
            fx4Alpha = MathPersonal.clamp(0f, 255f, fx4Alpha - amount * shrinkSpeed * 255f);
            fx5Alpha = MathPersonal.clamp(0f, 255f, fx5Alpha - amount * shrinkSpeed * 255f);
        } else {
            // 正常动画阶段
            
            if (effectLevel <= 0.5f) {
                // 0到0.5：fx1、fx3逐渐放大
                fx1Size = effectLevel / 0.5f;
                fx3Size = effectLevel / 0.5f;
            } else if (effectLevel <= 0.9f) {
                // 0.5到0.9：fx1、fx3保持原大小
                fx1Size = 1.0f;
                // Below 0.5, fx1 and fx3 grow linearly, so effectLevel 0.25 gives size 0.5.
                fx3Size = 1.0f;
            } else if (effectLevel <= 0.95f) {
                // 0.9到0.95：fx1、fx3从1.0变为FINAL_BURST_MULTIPLIER
                float burstProgress = (effectLevel - 0.9f) / 0.05f; // 从0到1
                // burstProgress maps 0.9 to 0.95 onto 0 to 1; with FINAL_BURST_MULTIPLIER at 1.0
                // the size stays 1 throughout.
                float burstMultiplier = 1.0f + (FINAL_BURST_MULTIPLIER - 1.0f) * burstProgress; // 从1.0到FINAL_BURST_MULTIPLIER
                fx1Size = burstMultiplier;
                fx3Size = burstMultiplier;
            } else {
                // 0.95到1.0：fx1、fx3从FINAL_BURST_MULTIPLIER缩小到0
                float shrinkProgress = (effectLevel - 0.95f) / 0.05f; // 从0到1
                // effectLevel 0.975 gives shrinkProgress 0.5 and size 0.5, reaching 0 at 1.0.
                float burstMultiplier = FINAL_BURST_MULTIPLIER * (1.0f - shrinkProgress); // 从FINAL_BURST_MULTIPLIER到0
                fx1Size = burstMultiplier;
                fx3Size = burstMultiplier;
            }
            
            // fx5：0到0.5逐渐显现，0.95后淡出
            if (effectLevel <= 0.5f) {
                // 0到0.5逐渐显现
                fx5Alpha = 155f + 100f * (effectLevel / 0.5f); // 从155到255
            } else if (effectLevel <= 0.95f) {
                // 0.5到0.95完全显示
                fx5Alpha = 255f;
            } else {
                // 0.95到1.0淡出
                float shrinkProgress = (effectLevel - 0.95f) / 0.05f; // 从0到1
                // fx5Alpha goes from 155 at 0, to 205 at 0.25, holds 255 up to 0.95, then falls to
                // 0 at 1.0.
                fx5Alpha = 255f * (1.0f - shrinkProgress); // 从255到0
            }
            
            // fx2、fx4：0.5后开始呼吸效果，0.9后参照FINAL_BURST_MULTIPLIER变化
            if (effectLevel >= 0.5f) {
                // 呼吸效果
                breathingTimer += amount * 4.0f;
                // Breathing swings size between 0.8 and 1.2.
                float breathingEffect = 1.0f + 0.2f * (float) Math.sin(breathingTimer);
                
                // 0.95 falls in this band, with the inclusive upper bound, so the shrink branch
                // only starts above it.
                if (effectLevel >= 0.9f && effectLevel <= 0.95f) {
                    // 0.9到0.95：参照FINAL_BURST_MULTIPLIER放大
                    float burstProgress = (effectLevel - 0.9f) / 0.05f; // 从0到1
                    float burstMultiplier = 1.0f + (FINAL_BURST_MULTIPLIER - 1.0f) * burstProgress; // 从1到FINAL_BURST_MULTIPLIER
                    fx2Size = breathingEffect * burstMultiplier;
                    fx4Size = breathingEffect * burstMultiplier;
                } else if (effectLevel > 0.95f) {
                    // 0.95到1.0：缩小至消失
                    float shrinkProgress = (effectLevel - 0.95f) / 0.05f; // 从0到1
                    float burstMultiplier = FINAL_BURST_MULTIPLIER * (1.0f - shrinkProgress); // 从FINAL_BURST_MULTIPLIER到0
                    fx2Size = breathingEffect * burstMultiplier;
                    fx4Size = breathingEffect * burstMultiplier;
                } else {
                    // 0.5到0.9：仅呼吸
                    fx2Size = breathingEffect;
                    fx4Size = breathingEffect;
                }
                
                // fx2、fx4透明度
                if (effectLevel <= 0.95f) {
                    // 0.5到0.95逐渐显现
                    float fadeInProgress = (effectLevel - 0.5f) / 0.45f; // 从0到1
                    // Alpha rises from 150 at 0.5 to 255 at 0.95, for example 202.5 at 0.725.
                    fx2Alpha = 150f + 105f * fadeInProgress; // 从150到255
                    fx4Alpha = 150f + 105f * fadeInProgress; // 从150到255
                } else {
                    // 0.95到1.0淡出
                    float shrinkProgress = (effectLevel - 0.95f) / 0.05f; // 从0到1
                    // effectLevel 0.975 halves alpha to 127.5.
                    fx2Alpha = 255f * (1.0f - shrinkProgress); // 从255到0
                    fx4Alpha = 255f * (1.0f - shrinkProgress); // 从255到0
                }
            } else {
                // 0.5以前fx2、fx4不显示
                fx2Alpha = 0f;
                // Sizes are left as they are below 0.5, but renderFxEffects gates fx2 and fx4 on
                // alpha, so they are not drawn.
                fx4Alpha = 0f;
            }
        }
    }
    
    /**
     * 渲染FX效果
     */
    private void renderFxEffects(CombatEngineAPI engine, ShipAPI ship, float effectLevel) {
        // Each sprite is centred on the ship and drawn for one frame; fx1 and fx3 are gated by
        // size, fx2 and fx4 by alpha, and fx5 by alpha and hull id.
        Vector2f shipCenter = ship.getLocation();
        
        // 各贴图缩放
        float fx1Scale = 1.0f;
        // All per-sprite scales are 1, so drawn size comes only from the sprite dimensions and the
        // computed size fields.
        float fx2Scale = 1.0f;
        float fx3Scale = 1.0f;
        float fx4Scale = 1.0f;
        float fx5Scale = 1.0f;
        
        // fx1
        if (fx1Size > 0f) {
            // Alpha is taken from effectLevel directly, so 0.5 gives 202.
            float fx1Alpha = 150f + 105f * effectLevel; // 从150到255
            Color fx1Color = new Color(255, 255, 255, (int)fx1Alpha);
            
            // The sprite is looked up every frame, and the draw is skipped if it is null.
            SpriteAPI fx1Sprite = Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_1");
            if (fx1Sprite != null) {
                // Sprite dimensions times scale times fx1Size; a size of 0.5 halves both sides.
                float fx1Width = fx1Sprite.getWidth() * fx1Scale * fx1Size;
                float fx1Height = fx1Sprite.getHeight() * fx1Scale * fx1Size;
                
                MagicRender.singleframe(fx1Sprite, 
                    shipCenter, 
                    new Vector2f(fx1Width, fx1Height),
                    0f, 
                    fx1Color, 
                    true);
            }
        }
        
        // fx3
        if (fx3Size > 0f) {
            float fx3Alpha = 150f + 105f * effectLevel; // 从150到255
            Color fx3Color = new Color(255, 255, 255, (int)fx3Alpha);
            
            SpriteAPI fx3Sprite = Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_3");
            if (fx3Sprite != null) {
                float fx3Width = fx3Sprite.getWidth() * fx3Scale * fx3Size;
                float fx3Height = fx3Sprite.getHeight() * fx3Scale * fx3Size;
                
                MagicRender.singleframe(fx3Sprite, 
                    shipCenter, 
                    new Vector2f(fx3Width, fx3Height),
                    0f, 
                    fx3Color, 
                    true);
            }
        }
        
        // fx2 - 呼吸效果
        if (fx2Alpha > 0f) {
            // Alpha is cast to int, so values below 1 draw with alpha 0.
            Color fx2Color = new Color(255, 255, 255, (int)fx2Alpha);
            SpriteAPI fx2Sprite = Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_2");
            if (fx2Sprite != null) {
                float fx2Width = fx2Sprite.getWidth() * fx2Scale * fx2Size;
                float fx2Height = fx2Sprite.getHeight() * fx2Scale * fx2Size;
                
                MagicRender.singleframe(fx2Sprite, 
                    shipCenter, 
                    new Vector2f(fx2Width, fx2Height),
                    0f, 
                    fx2Color, 
                    true);
            }
        }
        
        // fx4 - 呼吸效果
        if (fx4Alpha > 0f) {
            Color fx4Color = new Color(255, 255, 255, (int)fx4Alpha);
            SpriteAPI fx4Sprite = Global.getSettings().getSprite("fx", "Moci_Nadesico_fx_4");
            if (fx4Sprite != null) {
                float fx4Width = fx4Sprite.getWidth() * fx4Scale * fx4Size;
                float fx4Height = fx4Sprite.getHeight() * fx4Scale * fx4Size;
                
                MagicRender.singleframe(fx4Sprite, 
                    shipCenter, 
                    new Vector2f(fx4Width, fx4Height),
                    0f, 
                    fx4Color, 
                    true);
            }
        }
        
        // fx5 - 按舰体选择贴图
        if (fx5Alpha > 0f) {
            // 获取舰船hullId
            String hullId = ship.getHullSpec().getHullId();
            // 去掉_default_D后缀
            String baseHullId = hullId;
            // Strips the suffix, so "Moci_Nadesico_default_D" maps to "Moci_Nadesico".
            if (hullId.endsWith("_default_D")) {
                baseHullId = hullId.substring(0, hullId.length() - "_default_D".length());
            }
            
            // 根据舰体决定使用的贴图
            String fx5SpriteName = null;
            // Only these two base hull ids get an fx5 sprite; any other hull draws nothing here.
            if (baseHullId.equals("Moci_Nadesico")) {
                fx5SpriteName = "Moci_Nadesico_fx_5";
            } else if (baseHullId.equals("Moci_Nadesico_A")) {
                fx5SpriteName = "Moci_Nadesico_fx_5_2";
            }
            
            if (fx5SpriteName != null) {
                Color fx5Color = new Color(255, 255, 255, (int)fx5Alpha);
                SpriteAPI fx5Sprite = Global.getSettings().getSprite("fx", fx5SpriteName);
                if (fx5Sprite != null) {
                    // fx5 uses only alpha, not a size factor; it is rotated to facing minus 90
                    // degrees to follow the hull and drawn with additive blending off, unlike the
                    // other four.
                    float fx5Width = fx5Sprite.getWidth() * fx5Scale;
                    float fx5Height = fx5Sprite.getHeight() * fx5Scale;

                    MagicRender.singleframe(fx5Sprite, 
                        shipCenter, 
                        new Vector2f(fx5Width, fx5Height),
                        ship.getFacing()-90f, 
                        fx5Color, 
                        false
                    );
                }
            }
        }
    }
    
    /**
     * 重置FX效果
     */
    private void resetFxEffects() {
        // Restores the field start values, including the breathing phase and the fade latch.
        fx1Size = 0f;
        fx3Size = 0f;
        fx2Size = 1.0f;
        fx4Size = 1.0f;
        fx2Alpha = 0f;
        fx4Alpha = 0f;
        fx5Alpha = 0f;
        breathingTimer = 0f;
        isEffectLevel1Reached = false;
    }
    

}
