/*
 * While its beam is damaging something other than its source, this effect pulls the target back
 * along the beam toward the firing ship and slows the firing ship itself. On the first frame it
 * attaches a WarpDebuff listener to the source. Each damaging frame refreshes that listener's
 * timer and applies its speed and turn multipliers, and the listener's own advance removes them
 * once the timer runs out. Pull strength falls to zero as target mass reaches twice the source
 * mass. Inside a distance set by both collision radii the pull stops and the target's velocity is
 * damped instead.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * 扭曲光束效果 - 拉近目标 + 自身适度减速
 */
public class Moci_WarpBeamEffect implements BeamEffectPlugin {
    
    // 核心参数
    private static final float BASE_MOMENTUM = -200f;        // 基础负推力
    /**
     * Seconds the slow lasts after the last damaging frame; the timer is refreshed on every hit
     * frame.
     */
    private static final float DEBUFF_DURATION = 2f;          // 减益持续时间
    /**
     * Example: target mass 499 against source 1000 gives ratio 0.5, effectiveness 1 - 0.25 = 0.75
     * and momentum -150; at a ratio of 2 or more the pull is zero.
     */
    private static final float CRITICAL_MASS_RATIO = 2.0f;    // 临界质量比
    private static final float SAFE_DISTANCE_MULT = 1.4f;     // 安全距离倍数
    /**
     * Velocity is scaled by 0.7^(amount × 60): at 60 fps that cuts 30% per frame, and the result
     * per second is the same at any frame rate.
     */
    private static final float SPEED_DAMPING_FACTOR = 0.7f;   // 每1/60秒衰减系数
    
    // 状态
    private ShipAPI sourceShip;
    /**
     * Marks that this plugin already applied the debuff during the current run of hits; it is
     * cleared on the first frame without damage.
     */
    private boolean isEffectApplied = false;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused()) return;
        
        // 初始化源船
        if (sourceShip == null) {
            // The source is captured on the first frame, and again after cleanup clears it.
            sourceShip = beam.getSource();
            
            // 确保减益buff已添加
            if (!sourceShip.hasListenerOfClass(WarpDebuff.class)) {
                sourceShip.addListener(new WarpDebuff(sourceShip));
            }
        }
        
        // 检查命中
        CombatEntityAPI target = beam.getDamageTarget();
        // Effects run only on frames the beam actually dealt damage, and never against the source
        // ship.
        boolean isActive = target != null && target != sourceShip && beam.didDamageThisFrame();
        
        if (isActive) {
            applyDynamicMomentum(target, beam, amount);  // 拉近目标，贴近时减速
            updateDebuffState(true);   // 降低自身移速和转速
        } else {
            updateDebuffState(false);
        }
        
        // Cleanup runs last so that a source dying this frame still has its debuff removed.
        cleanUpIfNeeded();
    }
    
    /**
     * 力量机制：根据距离拉近 + 质量计算因子
     */
    private void applyDynamicMomentum(CombatEntityAPI target, BeamAPI beam, float amount) {
        // 计算距离因子，贴着源飞船时不再拉近
        float safeDistance = (sourceShip.getCollisionRadius() + (target instanceof ShipAPI ? ((ShipAPI) target).getCollisionRadius() : 0)) * SAFE_DISTANCE_MULT;
        // Example: radii 100 and 50 give a safe distance of 210; at that range or closer the
        // target is damped instead of pulled.
        float actualDistance = MathUtils.getDistance(sourceShip.getLocation(), target.getLocation());

        if (actualDistance <= safeDistance) {
            // 极近距离应用持续减速
            applyDampingEffect(target, amount);
            return;
        }
        // 稍远距离拉近
        float originalMass = target.getMass() + 1.0f;
        float sourceMass = sourceShip.getMass();
        float massRatio = originalMass / sourceMass;
        float effectiveness = Math.max(0.0f, 1.0f - (massRatio / CRITICAL_MASS_RATIO));
        
        float scaledMomentum = BASE_MOMENTUM * effectiveness;
        
        // 施加推力期间临时增加目标质量，之后恢复
        target.setMass(target.getMass() + 100);
        // Direction runs from beam start to end; with negative momentum the push points back
        // toward the beam's origin.
        applyWarpMomentum(target, beam.getTo(), Vector2f.sub(beam.getTo(), beam.getFrom(), null), scaledMomentum, false);
        target.setMass(target.getMass() - 100);
    }
    
    /**
     * 力量应用
     */
    private static void applyWarpMomentum(CombatEntityAPI entity, Vector2f pointOfImpact, Vector2f direction, float momentum, boolean elasticCollision) {
        // A zero-length direction cannot be normalised, so the call does nothing.
        if (entity == null || direction.lengthSquared() == 0f) {
            return;
        }
        
        float mass = entity.getMass();
        
        // 处理空间站与模块
        if (entity instanceof ShipAPI && ((ShipAPI) entity).isStation()) {
            // Stations are never moved.
            return;
        } else if (entity instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) entity;
            if ((ship.isStationModule() && ship.getParentStation().isStation()) && ship.isShuttlePod()) {
                return;
            } else if (ship.isStationModule() && !ship.getParentStation().isStation()) {
                // 舰船模块：推力改作用于母舰（空间站不推动）
                ShipAPI parent = ship.getParentStation();
                // A module of a non-station parent passes the push to that parent, using the mass
                // of the parent with all its modules.
                if (parent != null) {
                    entity = parent;
                    mass = parent.getMassWithModules();
                }
            }
        }
        
        // A floor of 1 keeps the division defined.
        mass = Math.max(1f, mass);
        // Base -200 becomes -20000. Against mass 1100 the velocity change is about 18 per call,
        // and it is not scaled by frame time.
        momentum *= 100f;
        
        // 计算力量矢量
        Vector2f BPtoMC = Vector2f.sub(entity.getLocation(), pointOfImpact, null);
        Vector2f forceV = new Vector2f(direction);
        forceV.normalise().scale(momentum);
        BPtoMC.normalise();
        
        // The projection onto the impact-to-centre line is only used in the elastic branch.
        float dotProduct = Vector2f.dot(forceV, BPtoMC);
        BPtoMC.scale(dotProduct / mass);
        
        // 应用最终的速度变化
        if (elasticCollision) {
            Vector2f.add(entity.getVelocity(), BPtoMC, entity.getVelocity());
        } else {
            // In the non-elastic branch the whole force divided by mass is added to velocity.
            Vector2f impulse = new Vector2f(forceV);
            impulse.scale(1.0f / mass);
            Vector2f.add(entity.getVelocity(), impulse, entity.getVelocity());
        }
    }
    
    /**
     * 阻尼效果
     */
    private void applyDampingEffect(CombatEntityAPI target, float amount) {
        Vector2f currentVel = new Vector2f(target.getVelocity());
        
        // 应用阻尼
        currentVel.scale((float) Math.pow(SPEED_DAMPING_FACTOR, amount * 60f));
        target.getVelocity().set(currentVel);
        
        // 最小速度阈值，避免微小抖动
        if (currentVel.length() < 1f) {
            target.getVelocity().set(0, 0);
        }
    }
    
    /**
     * 更新debuff状态
     * 核心：持续命中时应用一次，停止命中后自动移除
     */
    private void updateDebuffState(boolean isActive) {
        if (sourceShip == null) return;
        
        WarpDebuff debuff = getExistingDebuff();
        // If no WarpDebuff is attached there is nothing to refresh.
        if (debuff == null) return;
        
        if (isActive) {
            // 持续命中中：刷新时间 + 应用效果
            debuff.refreshDuration(DEBUFF_DURATION);
            if (!isEffectApplied) {
                debuff.applyEffects();
                isEffectApplied = true;
            }
        } else {
            // 停止命中：重置标记
            if (isEffectApplied) {
                // 让buff自然过期，不需要手动移除
                // 时间会自动倒计时到0，然后自动移除效果
                isEffectApplied = false;
            }
        }
    }
    
    /**
     * 获取现有的debuff实例
     */
    private WarpDebuff getExistingDebuff() {
        // Returns the first WarpDebuff among the source ship's listeners.
        for (AdvanceableListener listener : sourceShip.getListeners(AdvanceableListener.class)) {
            if (listener instanceof WarpDebuff) {
                return (WarpDebuff) listener;
            }
        }
        return null;
    }
    
    /**
     * 清理状态
     */
    private void cleanUpIfNeeded() {
        if (sourceShip != null && !sourceShip.isAlive()) {
            WarpDebuff debuff = getExistingDebuff();
            if (debuff != null) {
                // The stat multipliers are removed before the listener is detached.
                debuff.forceRemove();
                sourceShip.removeListener(debuff);
            }
            sourceShip = null;
        }
    }
    
    // ========== Debuff类 ==========
    private static class WarpDebuff implements AdvanceableListener {
        /**
         * All three stat modifiers share this id, so a single unmodify call per stat removes them
         * together.
         */
        private static final String DEBUFF_ID = "moci_warp_debuff";
        
        private final ShipAPI hostShip;
        private float remainingTime = 0f;
        private boolean isApplied = false;
        
        // 减益参数
        private static final float SPEED_MULT = 0.9f;       // 速度降低10%
        private static final float TURN_MULT = 0.9f;        // 转速降低10%
        
        WarpDebuff(ShipAPI ship) {
            this.hostShip = ship;
        }
        
        @Override
        public void advance(float amount) {
            // 暂停时跳过本帧
            if (Global.getCombatEngine().isPaused()) return;
            // If the host is gone, its stats are restored and the listener detaches itself.
            if (hostShip == null || !hostShip.isAlive()) {
                forceRemove();
                return;
            }
            
            // The timer counts down while positive. On the first frame it is zero or below, the
            // effects are removed once.
            if (remainingTime > 0) {
                remainingTime -= amount;
                
                // 首次应用减速
                if (!isApplied) {
                    applyEffects();
                }
            } else if (isApplied) {
                // 时间结束，移除效果
                removeEffects();
            }
        }
        
        /**
         * 刷新持续时间
         */
        void refreshDuration(float duration) {
            remainingTime = Math.max(remainingTime, duration);
        }
        
        /**
         * 应用效果
         */
        void applyEffects() {
            // The guard keeps the multipliers from being applied twice.
            if (isApplied) return;
            
            MutableShipStatsAPI stats = hostShip.getMutableStats();
            
            // 降低移速和转速
            stats.getMaxSpeed().modifyMult(DEBUFF_ID, SPEED_MULT);
            stats.getTurnAcceleration().modifyMult(DEBUFF_ID, TURN_MULT);
            stats.getMaxTurnRate().modifyMult(DEBUFF_ID, TURN_MULT);
            
            isApplied = true;
        }
        
        /**
         * 移除效果
         */
        void removeEffects() {
            MutableShipStatsAPI stats = hostShip.getMutableStats();
            
            // 移除所有修改
            stats.getMaxSpeed().unmodify(DEBUFF_ID);
            stats.getTurnAcceleration().unmodify(DEBUFF_ID);
            stats.getMaxTurnRate().unmodify(DEBUFF_ID);
            
            isApplied = false;
        }
        
        /**
         * 强制移除
         */
        void forceRemove() {
            // Removal of the effects is followed by detaching this listener from the host ship.
            removeEffects();
            hostShip.removeListener(this);
        }
    }
}
