/*
 * Splits each shell this weapon fires into a spread of five submunitions once it has flown half of
 * its nominal flight time. Each frame, advance picks up new projectiles of this weapon within 300
 * units of it and adds them to trackedProjectiles. It then checks each tracked shell's elapsed
 * time and hands expired ones to performSplit, which removes the shell and spawns the children.
 * The children are spawned with this weapon as their source, so they are kept in splitChildren and
 * skipped by the pickup scan.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ProximityFuseAIAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Moci_SplitProjectileEffect - 炮弹分裂武器效果
 * 当炮弹飞行半程时分裂成5个子弹，子弹总伤害为原弹的1.25倍
 */
public class Moci_SplitProjectileEffect implements EveryFrameWeaponEffectPlugin {
    
    // 分裂配置
    private static final int SPLIT_COUNT = 5;
    /**
     * Each child's angle offset is the sum of two uniform draws in ±5 degrees, so it ranges over
     * ±10 degrees but clusters near zero.
     */
    private static final float SPLIT_INACCURACY = 10f;
    /**
     * Each child's velocity is scaled by a random factor in [0.9, 1.1].
     */
    private static final float SPLIT_SPEED_VARIATION = 0.1f;
    /**
     * A 100-damage shell gives 125 total, so each of the five children carries 25.
     */
    private static final float DAMAGE_MULTIPLIER = 1.25f; // 总伤害125%平均分配
    /**
     * The split time is range / speed × 0.5. With range 1000 and speed 500, the flight time is 2
     * s, so the shell splits once its elapsed time passes 1 s.
     */
    private static final float SPLIT_TIMING = 0.5f; // 飞行一半时分裂（飞行时间的50%）
    
    // 子弹武器ID
    private static final String SPLIT_WEAPON_ID = "moci_split_submunition";
    
    // 视觉效果颜色
    private static final Color MUZZLE_COLOR = new Color(255, 180, 113);
    private static final Color SPLIT_COLOR = new Color(232, 221, 204);
    
    // 跟踪所有发射的炮弹
    private List<DamagingProjectileAPI> trackedProjectiles = new ArrayList<>();
    // 分裂出的子弹同属本武器，记下以免再被跟踪分裂
    private List<DamagingProjectileAPI> splitChildren = new ArrayList<>();
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;
        
        ShipAPI ship = weapon.getShip();
        // Without a ship, nothing is tracked or split, since spawnProjectile is given the ship as
        // the source.
        if (ship == null) return;
        
        // Children that have left play are pruned here, so the list holds only live submunitions
        // instead of growing with every volley.
        splitChildren.removeIf(p -> !engine.isEntityInPlay(p));
        // 检查所有在场的炮弹，识别本武器发射的
        for (DamagingProjectileAPI proj : CombatUtils.getProjectilesWithinRange(weapon.getLocation(), 300f)) {
            // 检查是否属于本武器
            if (proj.getWeapon() == weapon && !trackedProjectiles.contains(proj) && !splitChildren.contains(proj)) {
                // Only live projectiles are added; trackedProjectiles.contains above prevents a
                // shell from being added twice across frames.
                if (engine.isEntityInPlay(proj)) {
                    trackedProjectiles.add(proj);
                }
            }
        }
        
        // 检查分裂条件
        List<DamagingProjectileAPI> toRemove = new ArrayList<>();
        // Finished shells are gathered in toRemove and removed after the loop, because removing
        // from the list inside the for-each would throw ConcurrentModificationException.
        for (DamagingProjectileAPI proj : trackedProjectiles) {
            if (!engine.isEntityInPlay(proj)) {
                toRemove.add(proj);
                continue;
            }
            
            // 计算分裂时间
            float splitDuration = (weapon.getRange() / weapon.getProjectileSpeed()) * SPLIT_TIMING;
            
            // 检查是否到达分裂时间
            if (proj.getElapsed() > splitDuration) {
                // performSplit removes the shell from the engine. Without the toRemove entry
                // below, the shell would then be dropped next frame by the isEntityInPlay check.
                performSplit(proj, weapon, ship, engine);
                toRemove.add(proj);
            }
        }
        
        // 移除已处理的炮弹
        for (DamagingProjectileAPI proj : toRemove) {
            // This removal is by reference, so each handled shell leaves the tracking list exactly
            // once.
            trackedProjectiles.remove(proj);
        }
    }
    
    /**
     * 执行炮弹分裂
     */
    private void performSplit(DamagingProjectileAPI proj, WeaponAPI weapon, ShipAPI ship, CombatEngineAPI engine) {
        Vector2f loc = proj.getLocation();
        float projAngle = proj.getFacing();
        float projDamage = proj.getDamageAmount();
        
        // 在分裂点添加视觉效果
        engine.addSmoothParticle(loc, Misc.ZERO, 200f, 0.5f, 0.1f, MUZZLE_COLOR);
        engine.addSmoothParticle(loc, Misc.ZERO, 100f, 0.5f, 0.25f, SPLIT_COLOR);
        
        // 添加分裂粒子效果
        for (int i = 0; i < 8; i++) {
            // There are eight smoke puffs at 45-degree steps, each moving outward at 50 units per
            // second.
            float angle = i * 45f;
            Vector2f particleVel = MathUtils.getPointOnCircumference(Misc.ZERO, 50f, angle);
            engine.addSmokeParticle(loc, particleVel, 
                MathUtils.getRandomNumberInRange(15f, 25f), 
                0.6f, 0.5f, SPLIT_COLOR);
        }
        
        // 计算子弹平均伤害
        float subDamage = (projDamage * DAMAGE_MULTIPLIER) / SPLIT_COUNT;
        
        // 发射5发子弹
        for (int i = 0; i < SPLIT_COUNT; i++) {
            // 添加散射角度
            float angleOffset = MathUtils.getRandomNumberInRange(-SPLIT_INACCURACY/2f, SPLIT_INACCURACY/2f) 
                               + MathUtils.getRandomNumberInRange(-SPLIT_INACCURACY/2f, SPLIT_INACCURACY/2f);
            
            // 生成子弹
            DamagingProjectileAPI subProj = (DamagingProjectileAPI) engine.spawnProjectile(
                ship,
                weapon,
                SPLIT_WEAPON_ID,
                loc,
                projAngle + angleOffset,
                new Vector2f(0f, 0f)
            );
            // The child is recorded right away, so the next frame's scan does not treat it as a
            // new shell and split it again.
            splitChildren.add(subProj);
            
            // 随机化速度
            float speedMod = MathUtils.getRandomNumberInRange(1f - SPLIT_SPEED_VARIATION, 1f + SPLIT_SPEED_VARIATION);
            // This scales the velocity the engine gave the child at spawn, keeping its direction
            // and changing only its speed.
            subProj.getVelocity().x *= speedMod;
            subProj.getVelocity().y *= speedMod;
            
            // 设置伤害
            subProj.setDamageAmount(subDamage);
            
            // 近炸引信AI需要同步更新伤害
            if (subProj.getAI() instanceof ProximityFuseAIAPI) {
                // A proximity fuse keeps its own damage figure, so it is refreshed after
                // setDamageAmount to match subDamage.
                ProximityFuseAIAPI fuseAI = (ProximityFuseAIAPI) subProj.getAI();
                fuseAI.updateDamage();
            }
        }
        
        // 移除原弹头
        engine.removeEntity(proj);
    }
}
