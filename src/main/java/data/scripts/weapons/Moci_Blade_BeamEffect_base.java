/*
 * Drives a blade-like beam weapon: each frame it swings the weapon through its firing arc,
 * replaces the engine's beam damage with its own top-up damage, and spawns hit visuals. advance
 * sets the shared weapon field first, then runs handleWeaponAnimation, then the damage path. On
 * that path calculateOptimalDamage and recordDamageDealt share two per-target maps, keyed by the
 * burst start time that advance tracks. Damage to one target within a burst follows a full-shot
 * total scaled by the beam's current length, so repeated frames only add the difference. Old
 * per-target records are pruned each time a new burst begins.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicRender;

public class Moci_Blade_BeamEffect_base implements BeamEffectPlugin {
    private WeaponAPI weapon;
    private List<CombatEntityAPI> targets = new ArrayList<>();

    // 记录当前章节内已经对每个目标造成的伤害
    private Map<CombatEntityAPI, Float> damageDealtThisBurst = new HashMap<>();
    // 记录每个目标上次进行伤害计算的章节开始时间
    private Map<CombatEntityAPI, Float> lastBurstStartTime = new HashMap<>();
    // 当前章节的开始时间
    private float currentBurstStartTime = 0f;

    /**
     * Elapses every 0.15 seconds of unpaused time, so the hit visuals spawn at that pace instead
     * of every frame.
     */
    private IntervalUtil effectInterval = new IntervalUtil(0.15f, 0.15f);

    // 摆动相关变量
    private float swingLevel = 0f;
    /**
     * Swing phases: charging holds the weapon at its start angle, swinging sweeps it across the
     * arc, and cooldown blocks another swing until charge level drops to 0.
     */
    private boolean swinging = false;
    private boolean cooldown = false;
    private float originalArmPos = 0f;

    // 充能相关变量
    private boolean charging = false;
    /**
     * Seconds spent holding at the start angle; compared with getChargeDuration to decide when the
     * sweep starts.
     */
    private float chargeTimer = 0f;

    // 武器朝向跟踪
    private boolean isLeftArm = false;
    /**
     * The arm side is decided once per firing, on the first frame with charge above 0, and cleared
     * again when charge returns to 0.
     */
    private boolean hasDeterminedArm = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        // Paused frames change no state, so neither the swing timers nor the damage records
        // advance during a pause.
        if (engine.isPaused()) return;

        // Stored in a field because the helper methods read it from here instead of taking the
        // weapon as a parameter.
        weapon = beam.getWeapon();

        // 处理武器的摆动动画
        handleWeaponAnimation(amount);

        // 禁用原生伤害，使用自定义补伤逻辑
        beam.getDamage().setDamage(0);

        // Null when the beam hits nothing; both the damage step and the visual step check for
        // that.
        CombatEntityAPI target = beam.getDamageTarget();
        if (!targets.contains(target)) {
            targets.add(target);
        }

        // 检测是否开始新的射击章节
        if (weapon.getChargeLevel() > 0 && weapon.isFiring()) {
            // 0 marks no burst in progress. The first firing frame stamps the engine time, so
            // every frame of one burst shares the start time that keys the per-target damage
            // records.
            if (currentBurstStartTime == 0f) {
                // 新的射击章节开始，记录时间并清理旧的记录
                currentBurstStartTime = engine.getTotalElapsedTime(false);
                cleanupOldDamageRecords(engine.getTotalElapsedTime(false));
            }
        } else {
            // Any frame without firing ends the burst, so the next firing frame starts a fresh one
            // and triggers cleanup.
            currentBurstStartTime = 0f;
        }

        // 自定义补伤逻辑：射线亮度足够时检查并尝试补伤
        if (beam.getBrightness() >= 0.7f && target != null) {
            // 计算当前射线长度（近似值）
            float currentRange = Vector2f.sub(beam.getTo(), beam.getFrom(), new Vector2f()).length();

            // 计算应该造成的总伤害（使用武器的基础伤害属性）
            float damageToApply = calculateOptimalDamage(engine, target, currentRange);

            // 如果有需要补的伤害，则应用
            if (damageToApply > 0) {
                // 应用伤害
                engine.applyDamage(
                        target,
                        beam.getTo(),  // 撞击点
                        damageToApply,
                        weapon.getDamageType(),
                        damageToApply,  // EMP伤害等于总伤害
                        false,
                        false,
                        weapon.getShip()
                );

                // 记录已造成的伤害
                recordDamageDealt(target, damageToApply, engine.getTotalElapsedTime(false));
            }
        }

        // 命中视觉效果：每0.15秒一次
        effectInterval.advance(amount);
        // Visuals need a brighter beam (above 0.9) than damage does (0.7 or more), and they run at
        // most once per 0.15 second interval.
        if (target != null && beam.getBrightness() > 0.9f && effectInterval.intervalElapsed()) {
            Vector2f point = beam.getTo();
            Vector2f dir = Vector2f.sub(
                    beam.getTo(), beam.getFrom(), new Vector2f()
            );
            // A zero-length beam cannot be normalised, so the direction stays zero and the point
            // equals the tip.
            if (dir.lengthSquared() > 0) dir.normalise();
            dir.scale(50.0f);

            // Point 50 units back from the tip along the beam, used only for the on-screen check;
            // the wave and sparks themselves spawn at the tip.
            point = Vector2f.sub(beam.getTo(), dir, new Vector2f());

            // Rendering is skipped when that point is off screen; the charge condition holds for
            // any charge level above 0 up to 1.
            if (MagicRender.screenCheck(0.2f, point) &&
                    ((weapon.getChargeLevel() > 0 && weapon.getChargeLevel() < 1) ||
                            weapon.getChargeLevel() == 1)) {

                float waveAngle = 0f;
                if (target != null) {
                    // Angle from the beam tip toward the target's center; the wave sprite is drawn
                    // perpendicular to it and the sparks fan out along it.
                    waveAngle = VectorUtils.getAngle(beam.getTo(), target.getLocation());
                }

                Color waveColor = new Color(179, 178, 178, 155);
                SpriteAPI waveSprite = Global.getSettings().getSprite("fx", "Moci_bullet_aura");

                if (waveSprite != null) {
                    // Wave ring drawn additively at the tip: starts at 128 by 4, grows by 512 by
                    // 16, spins at 15 and fades out over 0.5 seconds.
                    MagicRender.battlespace(
                            waveSprite,
                            beam.getTo(),
                            new Vector2f(),
                            new Vector2f(128f, 4f),
                            new Vector2f(512f, 16f),
                            waveAngle + 90f,
                            15f,
                            waveColor,
                            true,
                            0f,
                            0f,
                            0.5f
                    );
                }

                Vector2f hitPoint = beam.getTo();
                Vector2f vel2 = new Vector2f();
                // Six sparks, each with a random velocity of up to 200 within 30 degrees either
                // side of waveAngle, plus the ship's velocity so they travel with the firing ship.
                for (int i = 0; i < 6; i++) {
                    vel2.set(MathUtils.getRandomPointInCone(new Vector2f(), 200f, waveAngle - 30f, waveAngle + 30f));
                    Vector2f.add(vel2, weapon.getShip().getVelocity(), vel2);

                    engine.addHitParticle(
                            hitPoint,
                            vel2,
                            MathUtils.getRandomNumberInRange(3, 6),
                            1,
                            MathUtils.getRandomNumberInRange(0.1f, 0.3f),
                            new Color(179, 157, 192, 255)
                    );
                }
            }
        }
    }

    /**
     * State machine: move to start angle, hold for the charge-up time (charging), sweep across the
     * arc (swinging), then cooldown until the charge falls to 0.
     */
    private void handleWeaponAnimation(float amount){

        // 初始化武器位置
        if (originalArmPos == 0f) {
            originalArmPos = weapon.getSprite().getCenterY();
        }

        float global = weapon.getShip().getFacing();
        float currentAngle = weapon.getCurrAngle();

        // 检测武器是哪只手
        if (weapon.getChargeLevel() > 0 && !hasDeterminedArm) {
            // Offset of the weapon from ship facing, wrapped into -180..180. For example, facing
            // 90 with the weapon at 60 gives -30, so isLeftArm becomes true.
            float angleOffset = currentAngle - global;
            while (angleOffset > 180f) angleOffset -= 360f;
            while (angleOffset < -180f) angleOffset += 360f;

            isLeftArm = angleOffset < 0f;
            hasDeterminedArm = true;
        }

        // 重置手臂检测
        if (weapon.getChargeLevel() <= 0) {
            hasDeterminedArm = false;
        }

        // 计算武器朝向
        float arc = weapon.getArc();

        float startAngle, targetRotation;

        // The left arm starts half an arc below facing and sweeps +arc; the right arm mirrors it.
        // With facing 90 and arc 120, left goes from 30 to 150 and right from 150 to 30.
        if (isLeftArm) {
            startAngle = global - arc * 0.5f;
            targetRotation = arc;
        } else {
            startAngle = global + arc * 0.5f;
            targetRotation = -arc;
        }

        // 检查当前角度是否已到起始角度
        float currentRotation = MathUtils.getShortestRotation(startAngle, currentAngle);

        // 开始充能阶段 - 先将武器转到起始角度
        if (!swinging && !cooldown && weapon.getChargeLevel() > 0 && !charging) {
            // Within 1 degree of the start angle the charge hold begins; otherwise the weapon is
            // set to the start angle and the check repeats next frame.
            if (Math.abs(currentRotation) < 1.0f) {
                charging = true;
                chargeTimer = 0f;
                swingLevel = 0f;
            } else {
                weapon.setCurrAngle(startAngle);
            }
        }

        // 充能计时
        if (charging) {
            weapon.setCurrAngle(startAngle);

            chargeTimer += amount;

            float chargeDuration = getChargeDuration();
            // Once the hold reaches the beam's charge-up time, the sweep begins from level 0.
            if (chargeTimer >= chargeDuration) {
                charging = false;
                swinging = true;
                swingLevel = 0f;
            }
        }

        // 摆动阶段
        if (swinging) {
            // The sweep lasts 0.15 seconds longer than the charge-up; a 0.33 second charge-up
            // gives a 0.48 second sweep.
            float swingDuration = getChargeDuration()+0.15f;

            float invSwingDuration = 1f / swingDuration;
            swingLevel += amount * invSwingDuration;
            float t = Math.min(swingLevel, 1.0f);

            // 正切函数曲线映射 - 从慢到快
            float tanNorm = (float)Math.tan(Math.PI/4.0 * t);
            // tan(pi/4) is 1, so the curve runs from 0 to 1 over t. At t = 0.5 it gives about
            // 0.414, so less than half the arc is covered in the first half of the sweep and the
            // rest speeds up.
            float invTanQuarter = 1.0f / (float)Math.tan(Math.PI/4.0);
            tanNorm = tanNorm * invTanQuarter;

            float newRotation = targetRotation * tanNorm;
            weapon.setCurrAngle(startAngle + newRotation);

            // 摆动完成，进入冷却状态
            if (t >= 1.0f) {
                swinging = false;
                swingLevel = 0f;
                cooldown = true;
            }
        }

        // 射击停止时立即完成当前动作
        if (swinging && weapon.getChargeLevel() <= 0) {
            swinging = false;
            swingLevel = 0f;
            cooldown = true;
        }

        // 非摆动、非充能时重置摆动进度
        if (!swinging && !charging) {
            swingLevel = 0f;
        }

        // 当武器完全停止时，重置充能状态
        if (weapon.getChargeLevel() <= 0) {
            charging = false;
            chargeTimer = 0f;
            cooldown = false;
        }
    }

    /**
     * Charge-up time from the beam spec, or 0.33 seconds when the spec is not a beam spec. It sets
     * both the hold length and the sweep length.
     */
    private float getChargeDuration() {
        // 安全地获取 beamChargeupTime
        if (weapon != null && weapon.getSpec() != null &&
                weapon.getSpec() instanceof BeamWeaponSpecAPI) {
            return ((BeamWeaponSpecAPI) weapon.getSpec()).getBeamChargeupTime();
        }
        return 0.33f;
    }

    /**
     * 计算本帧需要补的伤害
     *
     * 逻辑：
     * 1. 如果是新的射击章节，则重置该目标的已造成伤害
     * 2. 按距离衰减计算当前距离应有的伤害，减去已造成的伤害
     * 3. 总量不超过单次射击的完整伤害
     */
    private float calculateOptimalDamage(CombatEngineAPI engine, CombatEntityAPI target, float distance) {
        // Returns no damage without a weapon and owning ship, because the full-shot total reads
        // the ship's stats.
        if (weapon == null || weapon.getShip() == null) return 0f;

        float currentTime = engine.getTotalElapsedTime(false);
        Float lastBurstTime = lastBurstStartTime.get(target);
        // A target's record is reset when it has none, or when the current burst start lies closer
        // to now than its stored burst start, meaning the stored total belongs to an older burst.
        boolean isNewBurst = lastBurstTime == null || Math.abs(currentTime - currentBurstStartTime) < Math.abs(currentTime - lastBurstTime);

        if (isNewBurst) {
            damageDealtThisBurst.put(target, 0f);
            lastBurstStartTime.put(target, currentBurstStartTime);
        }

        // Full-shot total is the larger of the base damage and base damage times burst duration
        // times the summed energy multiplier and beam percent bonus. For example, 100 damage, a 2
        // second burst, multiplier 1 and bonus 0 give max(100, 200) = 200.
        float fullDamage = Math.max(weapon.getDamage().getDamage(), weapon.getDamage().getDamage() * weapon.getSpec().getBurstDuration() *
                (weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().computeMultMod() + weapon.getShip().getMutableStats().getBeamWeaponDamageMult().getPercentMod()*0.01f));
        // 获取武器的最大射程
        float baseRange = weapon.getSpec().getMaxRange();

        // 计算距离伤害倍率
        float distanceMultiplier = Moci_BladeEffectPlugin.calculateDistanceDamageMultiplier(distance, baseRange);

        // 距离衰减后的理论最大伤害
        float maxDamageAtCurrentDistance = fullDamage * distanceMultiplier;

        // 获取本次射击已经对该目标造成的伤害
        Float damageDealtFloat = damageDealtThisBurst.get(target);
        // The top-up is the distance-scaled total minus what this target already took this burst.
        // With a full total of 200 and multiplier 0.5, the first hit deals 100; later frames deal
        // 0 until a longer beam raises the multiplier, for example to 0.8, which adds 60.
        float damageAlreadyDealt = damageDealtFloat != null ? damageDealtFloat : 0f;

        // 计算需要补的伤量
        // needed = 当前距离应有的理论伤量 - 已经造成的伤害
        float damageToApply = Math.max(0f, maxDamageAtCurrentDistance - damageAlreadyDealt);

        // 确保不超过单次射击总伤害
        if(damageAlreadyDealt + damageToApply > fullDamage) {
            // Keeps one target's total for the burst at or below the full-shot total.
            damageToApply = Math.max(0f, fullDamage - damageAlreadyDealt);
        }

        return damageToApply;
    }

    /**
     * 记录对目标造成的伤害
     */
    private void recordDamageDealt(CombatEntityAPI target, float damage, float currentTime) {
        // Adds to the running total and re-stamps the burst start, which the next
        // calculateOptimalDamage call compares against.
        Float currentDamageFloat = damageDealtThisBurst.get(target);
        float currentDamage = currentDamageFloat != null ? currentDamageFloat : 0f;

        damageDealtThisBurst.put(target, currentDamage + damage);
        lastBurstStartTime.put(target, currentBurstStartTime);
    }

    /**
     * 清理旧的伤害记录
     */
    private void cleanupOldDamageRecords(float currentTime) {
        // 移除超过 3 秒前的记录
        float cleanupThreshold = 3f;

        // Runs only when a burst begins. It drops both maps' entries for targets whose stored
        // burst start is over 3 seconds old; at time 10, an entry from 6.5 is removed.
        Iterator<Map.Entry<CombatEntityAPI, Float>> iter = lastBurstStartTime.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<CombatEntityAPI, Float> entry = iter.next();
            if (currentTime - entry.getValue() > cleanupThreshold) {
                iter.remove();
                damageDealtThisBurst.remove(entry.getKey());
            }
        }
    }
}
