/*
 * Spawns the visual and audio effects of a proximity-fused HE shell's explosion, centred on the
 * original projectile's position. Each call adds three stacked flash particles, two batches of
 * drifting nebula smoke and a burst of sparks to the global combat engine, then plays one sound
 * there. No state is kept between calls, so every explosion is independent.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ProximityExplosionEffect;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * HE弹药近炸触发的爆炸效果
 * 包含：
 * - 白色与橙色闪光
 * - 红橙色烟雾与灰色烟雾
 * - 火花效果
 * - 爆炸音效
 */
public class Moci_YamatoHEExplosionEffect implements ProximityExplosionEffect {

    // 爆炸视觉效果配置
    private static final Color FLASH_COLOR_WHITE = new Color(255, 255, 255, 155);
    private static final Color FLASH_COLOR_ORANGE = new Color(255, 150, 50, 100);
    /**
     * Base size and duration for the three flashes, which scale them to 120/0.06s, 150/0.1s and
     * 195/0.12s.
     */
    private static final float FLASH_SIZE = 150f;
    private static final float FLASH_DURATION = 0.1f;
    
    // 爆炸烟雾
    private static final Color SMOKE_RED_ORANGE = new Color(255, 60, 0, 100);
    private static final float SMOKE_RED_ORANGE_SIZE_MIN = 80f;
    private static final float SMOKE_RED_ORANGE_SIZE_MAX = 120f;
    private static final float SMOKE_RED_ORANGE_DURATION = 0.5f;
    /**
     * Number of red-orange smoke puffs spawned per explosion.
     */
    private static final int SMOKE_RED_ORANGE_COUNT = 10;
    
    private static final Color SMOKE_GRAY = new Color(45, 45, 45, 150);
    private static final float SMOKE_GRAY_SIZE_MIN = 100f;
    private static final float SMOKE_GRAY_SIZE_MAX = 150f;
    private static final float SMOKE_GRAY_DURATION = 0.75f;
    private static final int SMOKE_GRAY_COUNT = 10;
    
    // 火花效果
    private static final Color SPARK_COLOR = new Color(255, 200, 100, 255);
    private static final float SPARK_SIZE_MIN = 8f;
    private static final float SPARK_SIZE_MAX = 20f;
    private static final float SPARK_VELOCITY_MIN = 50f;
    private static final float SPARK_VELOCITY_MAX = 100f;
    private static final float SPARK_DURATION_MIN = 0.3f;
    private static final float SPARK_DURATION_MAX = 0.8f;
    /**
     * One hundred sparks per explosion, by far the largest particle batch here.
     */
    private static final int SPARK_COUNT = 100;

    @Override
    public void onExplosion(DamagingProjectileAPI explosion, DamagingProjectileAPI originalProjectile) {
        CombatEngineAPI engine = Global.getCombatEngine();

        // With no combat engine there is nowhere to add particles, so the method exits with no
        // effect.
        if (engine == null) {
            return;
        }

        // 获取爆炸位置
        Vector2f location = new Vector2f(originalProjectile.getLocation());

        // Serves both as the velocity of the stationary flashes and sound and as the centre from
        // which random velocity vectors are built.
        Vector2f zeroVel = new Vector2f(0, 0);
        engine.addSmoothParticle(location, zeroVel, 
            FLASH_SIZE * 0.8f, 2.5f, FLASH_DURATION * 0.6f, 
            FLASH_COLOR_WHITE);
        
        engine.addSmoothParticle(location, zeroVel, 
            FLASH_SIZE, 1.8f, FLASH_DURATION, 
            FLASH_COLOR_ORANGE);
        
        // 冲击波环
        engine.addSmoothParticle(location, zeroVel, 
            FLASH_SIZE * 1.3f, 1.2f, FLASH_DURATION * 1.2f, 
            FLASH_COLOR_ORANGE);

        // 红橙色烟雾（前置爆炸感）
        for (int i = 0; i < SMOKE_RED_ORANGE_COUNT; i++) {
            float size = MathUtils.getRandomNumberInRange(SMOKE_RED_ORANGE_SIZE_MIN, SMOKE_RED_ORANGE_SIZE_MAX);
            // The lifetime falls between 0.5 and 0.8 seconds.
            float duration = SMOKE_RED_ORANGE_DURATION + (float) Math.random() * 0.3f;
            float angle = (float) Math.random() * 360f;
            float speed = MathUtils.getRandomNumberInRange(50f, 150f);
            // Turns speed and angle into a velocity vector; for example, speed 100 at 90 degrees
            // gives (0, 100).
            Vector2f smokeVel = MathUtils.getPointOnCircumference(zeroVel, speed, angle);

            // The puff grows to twice its start size; the 0.1 and 0.3 fractions are its ramp-up
            // and full-brightness share of the lifetime.
            engine.addNebulaParticle(
                location,
                smokeVel,
                size,
                2f,
                0.1f,
                0.3f,
                duration,
                SMOKE_RED_ORANGE
            );
        }

        // 灰色烟雾（主爆炸）
        for (int i = 0; i < SMOKE_GRAY_COUNT; i++) {
            float size = MathUtils.getRandomNumberInRange(SMOKE_GRAY_SIZE_MIN, SMOKE_GRAY_SIZE_MAX);
            // The lifetime falls between 0.75 and 1.25 seconds, so the slower gray smoke outlasts
            // the red-orange puffs.
            float duration = SMOKE_GRAY_DURATION + (float) Math.random() * 0.5f;
            float angle = (float) Math.random() * 360f;
            float speed = MathUtils.getRandomNumberInRange(30f, 100f);
            Vector2f smokeVel = MathUtils.getPointOnCircumference(zeroVel, speed, angle);

            engine.addNebulaParticle(
                location,
                smokeVel,
                size,
                1.5f,
                0.1f,
                0.4f,
                duration,
                SMOKE_GRAY
            );
        }

        // 创建强烈的火花效果
        for (int i = 0; i < SPARK_COUNT; i++) {
            float size = MathUtils.getRandomNumberInRange(SPARK_SIZE_MIN, SPARK_SIZE_MAX);
            float speed = MathUtils.getRandomNumberInRange(SPARK_VELOCITY_MIN, SPARK_VELOCITY_MAX);
            // Each spark gets its own size, speed and lifetime in the configured ranges, so the
            // burst spreads unevenly.
            float duration = MathUtils.getRandomNumberInRange(SPARK_DURATION_MIN, SPARK_DURATION_MAX);
            float angle = (float) Math.random() * 360f;
            Vector2f sparkVel = MathUtils.getPointOnCircumference(zeroVel, speed, angle);

            engine.addSmoothParticle(
                location,
                sparkVel,
                size,
                1.5f,
                duration,
                SPARK_COLOR
            );
        }

        // 播放爆炸音效
        Global.getSoundPlayer().playSound("hit_heavy_energy", 1f, 1f, location, zeroVel);
    }
}
