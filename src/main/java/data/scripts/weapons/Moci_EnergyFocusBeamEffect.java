/*
 * Adds visuals and extra damage to a beam weapon on each frame the engine calls advance. The
 * beam's end points drive a BoxUtil curve drawn along it, held in mainBeam and rebuilt when
 * deleted or resized. On frames where the beam has a damage target, timed impact flashes appear at
 * the end point. Other enemy ships and missiles within 150 units take distance-scaled splash
 * damage, and occasional arcs jump to up to three more enemy ships. Each curve made is tracked in
 * beamCurves or arcCurves, and cleanupEntities prunes deleted ones at the end of the frame.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.Moci_bounty_plugin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.CurveEntity;
import org.boxutil.util.TransformUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_EnergyFocusBeamEffect implements BeamEffectPlugin {
    
    // ========== 效果參數 ==========
    private static final float AREA_EFFECT_RANGE = 150f;    // 范围效果距离
    /**
     * Checked once per elapsed arc interval, so roughly three in ten of those intervals produce
     * arcs.
     */
    private static final float ARC_CHANCE = 0.3f;            // 弧形效果触发概率
    /**
     * Counts only ships other than the beam's own damage target.
     */
    private static final int MAX_ARC_TARGETS = 3;             // 最大电弧目标数
    
    // 视觉效果 - 粗光束
    private static final float BEAM_CORE_WIDTH = 20f;
    private static final float BEAM_GLOW_WIDTH = 40f;
    private static final Color BEAM_CORE_COLOR = new Color(150, 220, 255, 255);  // 更亮的核心色
    private static final Color BEAM_GLOW_COLOR = new Color(100, 180, 255, 150);  // 外围辉光色
    
    // 电弧效果
    private static final Color ARC_COLOR = new Color(200, 230, 255, 200);
    
    // 命中效果
    private static final Color IMPACT_COLOR = new Color(255, 255, 255, 255);
    
    // ========== 状态变量 ==========
    private boolean firing = false;
    private boolean impacted = false;
    private float level = 1f;
    private float sinceLast = 0f;
    private float sinceLastImpact = 0f;
    
    // 效果间隔
    private final IntervalUtil arcInterval = new IntervalUtil(0.1f, 0.15f);
    /**
     * Both timers advance every frame, but their elapsed flag is only read on frames where the
     * beam has a damage target.
     */
    private final IntervalUtil impactInterval = new IntervalUtil(0.05f, 0.08f);
    
    // 视觉效果
    private final List<CurveEntity> beamCurves = new ArrayList<>();
    /**
     * beamCurves holds the main beam and impact rings, and this list holds arc lines. Both only
     * track curves handed to CombatRenderingManager, so cleanupEntities can drop the ones that
     * report hasDelete.
     */
    private final List<CurveEntity> arcCurves = new ArrayList<>();
    /**
     * Rebuilt whenever it is null or deleted. mainBeamLength holds the length its line was last
     * built for and starts at -1, so it matches no real length.
     */
    private CurveEntity mainBeam = null;
    private float mainBeamLength = -1f;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        // Null or paused frames return before anything advances, so timers and damage stand still
        // while the game is paused.
        if (engine == null || beam == null) return;
        if (engine.isPaused()) return;
        
        sinceLast += amount;
        arcInterval.advance(amount);
        impactInterval.advance(amount);
        
        // 获取光束端点
        Vector2f from = beam.getFrom();
        Vector2f to = beam.getTo();
        // The curve is built at the origin along the x axis for this length, then placed at from
        // and turned by beamAngle through its model matrix.
        float beamLength = MathUtils.getDistance(from, to);
        float beamAngle = VectorUtils.getAngle(from, to);
        
        // ========== 1. 渲染主光束 ==========
        updateMainBeam(from, to, beamLength, beamAngle);
        // 光束熄灭时删除主光束曲线，下次开火重建
        if (mainBeam != null && beam.getBrightness() <= 0f) mainBeam.delete();
        
        // ========== 2. 伤害目标处理 ==========
        CombatEntityAPI target = beam.getDamageTarget();
        // Damage, impacts and arcs run only on frames where the beam reports a damage target; a
        // beam hitting nothing only updates its visual.
        if (target != null) {
            impacted = true;
            sinceLastImpact = 0f;
            
            // 命中效果
            if (impactInterval.intervalElapsed()) {
                createImpactEffect(to, target, engine);
            }
            
            // 范围效果
            applyAreaDamage(to, beam, engine, amount);
            
            // 电弧效果
            if (arcInterval.intervalElapsed()) {
                createArcEffect(to, target, beam.getSource(), engine);
            }
        } else {
            impacted = false;
            sinceLastImpact += amount;
        }
        
        // 清理视觉效果
        cleanupEntities();
    }
    
    private void updateMainBeam(Vector2f from, Vector2f to, float length, float angle) {
        // Without BoxUtil no curve is made, so mainBeam stays null and the brightness check in
        // advance skips the delete.
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) return;
        
        // 创建或更新主光束实体
        if (mainBeam == null || mainBeam.hasDelete()) {
            mainBeam = new CurveEntity();
            // A curve deleted by the zero-brightness check in advance lands here on the next call,
            // so a beam that fades and fires again gets a fresh line.
            mainBeam.initLine(
                new Vector2f(0, 0),
                length,
                BEAM_CORE_COLOR,
                BEAM_GLOW_COLOR,
                BEAM_CORE_WIDTH
            );
            
            // 设置材质
            try {
                // A missing sprite leaves the curve's default material; the exception is swallowed
                // so the beam still draws.
                mainBeam.getMaterialData().setDiffuse(Global.getSettings().getSprite("graphics/fx/beam_core.png"));
            } catch (Exception e) {
                // 贴图加载失败，继续
            }
            mainBeam.setTexturePixels(64f);
            mainBeam.setTextureSpeed(200f);
            mainBeam.setInterpolation((short) 16);
            mainBeam.setFillStartAlpha(0f);
            mainBeam.setFillEndAlpha(0f);
            mainBeam.setFillStartFactor(0.05f);
            mainBeam.setFillEndFactor(0.05f);
            
            CombatRenderingManager.addEntity((byte) 2, mainBeam);
            beamCurves.add(mainBeam);
        } else if (length != mainBeamLength) {
            // 光束长度变化时重设线段（目标移动或光束扫动）
            mainBeam.initLine(new Vector2f(0, 0), length, BEAM_CORE_COLOR, BEAM_GLOW_COLOR, BEAM_CORE_WIDTH);
        }
        // The exact float compare means any change in length, even a slight one from a moving
        // target, re-inits the line on the next call.
        mainBeamLength = length;
        
        // 更新变换
        mainBeam.setModelMatrix(TransformUtil.createModelMatrixVanilla(from, angle, null));
    }
    
    private void createImpactEffect(Vector2f location, CombatEntityAPI target, CombatEngineAPI engine) {
        // 主爆炸效果
        engine.spawnExplosion(
            location,
            new Vector2f(0, 0),
            IMPACT_COLOR,
            30f + MathUtils.getRandomNumberInRange(0f, 20f),
            0.3f
        );
        
        // BoxUtil增强效果
        if (Moci_bounty_plugin.isBoxUtilAvailable()) {
            // 冲击波效果
            CurveEntity shockwave = new CurveEntity();
            // A 20-unit ring placed at the hit point by its model matrix. It goes into beamCurves
            // so cleanupEntities drops it once it reports hasDelete.
            shockwave.initCircle(
                new Vector2f(0, 0),
                20f,
                new Color(200, 230, 255, 200),
                new Color(255, 255, 255, 255),
                3f
            );
            shockwave.setModelMatrix(TransformUtil.createModelMatrixVanilla(location, 0f, null));
            shockwave.setGlobalTimer(0f, 0f, 0.3f);
            CombatRenderingManager.addEntity((byte) 2, shockwave);
            beamCurves.add(shockwave);
        }
    }
    
    private void createArcEffect(Vector2f origin, CombatEntityAPI primaryTarget, ShipAPI source, CombatEngineAPI engine) {
        // Math.random() returns values in [0,1), so about 30% of the calls that reach here go on.
        if (Math.random() > ARC_CHANCE) return;
        
        List<CombatEntityAPI> targets = new ArrayList<>();
        
        // 寻找附近目标
        List<ShipAPI> nearbyShips = CombatUtils.getShipsWithinRange(origin, AREA_EFFECT_RANGE);
        for (ShipAPI ship : nearbyShips) {
            // Ships on the firer's side are skipped, so arcs only jump to the firer's enemies.
            if (ship == primaryTarget) continue;
            if (ship.getOwner() == source.getOwner()) continue;
            // Unlike the splash damage, hulks are skipped here.
            if (!ship.isAlive() || ship.isHulk()) continue;
            targets.add(ship);
            // Takes the first three ships in the order CombatUtils returns them, not the nearest
            // three.
            if (targets.size() >= MAX_ARC_TARGETS) break;
        }
        
        // 创建电弧
        for (CombatEntityAPI target : targets) {
            // Each chosen ship gets a curve (BoxUtil only) and a flat 50 energy damage with a null
            // source. It also gets an EMP arc whose damage and EMP are both 0, so that arc adds
            // only its visual and impact sound.
            Vector2f targetLoc = target.getLocation();
            float distance = MathUtils.getDistance(origin, targetLoc);
            float angle = VectorUtils.getAngle(origin, targetLoc);
            
            // 视觉效果
            if (Moci_bounty_plugin.isBoxUtilAvailable()) {
                CurveEntity arc = new CurveEntity();
                arc.initSmoothLine(
                    new Vector2f(0, 0),
                    distance,
                    ARC_COLOR,
                    new Color(255, 255, 255, 255),
                    2f + MathUtils.getRandomNumberInRange(0f, 1f),
                    0.5f
                );
                // The line has the true distance, but its angle is jittered up to 15 degrees
                // either way. A 200-unit arc turned the full 15 degrees ends about 52 units to the
                // side of the target's centre.
                arc.setModelMatrix(TransformUtil.createModelMatrixVanilla(origin, angle + MathUtils.getRandomNumberInRange(-15f, 15f), null));
                arc.setGlobalTimer(0.05f, 0.1f, 0.1f);
                CombatRenderingManager.addEntity((byte) 2, arc);
                arcCurves.add(arc);
            }
            
            // 伤害效果
            engine.applyDamage(
                target,
                targetLoc,
                50f,
                DamageType.ENERGY,
                0f,
                false,
                false,
                null
            );
            
            // EMP效果
            engine.spawnEmpArc(
                null,
                origin,
                null,
                target,
                DamageType.ENERGY,
                0f,
                0f,
                100000f,
                "tachyon_lance_emp_impact",
                15f,
                ARC_COLOR,
                Color.WHITE
            );
        }
    }
    
    /**
     * Splash around the beam's end point, scaled by frame time so the figures are per second. At
     * 60 fps a ship at the centre takes 100 / 60 ≈ 1.67 energy damage per frame.
     */
    private void applyAreaDamage(Vector2f location, BeamAPI beam, CombatEngineAPI engine, float amount) {
        float damagePerSecond = 100f;
        float damage = damagePerSecond * amount;
        
        List<ShipAPI> nearbyShips = CombatUtils.getShipsWithinRange(location, AREA_EFFECT_RANGE);
        for (ShipAPI ship : nearbyShips) {
            // The beam's own damage target is excluded, so only other enemy ships take splash.
            if (ship == beam.getDamageTarget()) continue;
            if (ship.getOwner() == beam.getSource().getOwner()) continue;
            if (!ship.isAlive()) continue;
            
            // 距离衰减
            float dist = MathUtils.getDistance(location, ship.getLocation());
            // Linear falloff: at 75 units out of 150 a ship takes half damage, and at the edge or
            // beyond it (a large hull reached by its collision radius) it takes none.
            float multiplier = Math.max(0f, 1f - (dist / AREA_EFFECT_RANGE));
            
            // Credited to the beam's source ship, whereas the arc damage passes a null source.
            engine.applyDamage(
                ship,
                ship.getLocation(),
                damage * multiplier,
                DamageType.ENERGY,
                0f,
                false,
                false,
                beam.getSource()
            );
        }
        
        // 伤害附近导弹
        List<MissileAPI> nearbyMissiles = CombatUtils.getMissilesWithinRange(location, AREA_EFFECT_RANGE);
        // Missiles take twice the ship figure. A missile 30 units out takes 100 × 0.8 × 2 = 160
        // per second.
        for (MissileAPI missile : nearbyMissiles) {
            if (missile.getOwner() == beam.getSource().getOwner()) continue;
            if (missile.isFading() || missile.isExpired()) continue;
            
            float dist = MathUtils.getDistance(location, missile.getLocation());
            float multiplier = Math.max(0f, 1f - (dist / AREA_EFFECT_RANGE));
            
            engine.applyDamage(
                missile,
                missile.getLocation(),
                damage * multiplier * 2f,
                DamageType.ENERGY,
                0f,
                false,
                false,
                beam.getSource()
            );
        }
    }
    
    /**
     * Drops null or deleted curves so the tracking lists don't grow with every impact and arc;
     * rendering itself is left to CombatRenderingManager.
     */
    private void cleanupEntities() {
        for (Iterator<CurveEntity> it = beamCurves.iterator(); it.hasNext(); ) {
            CurveEntity c = it.next();
            if (c == null || c.hasDelete()) {
                it.remove();
            }
        }
        for (Iterator<CurveEntity> it = arcCurves.iterator(); it.hasNext(); ) {
            CurveEntity c = it.next();
            if (c == null || c.hasDelete()) {
                it.remove();
            }
        }
    }
}
