/*
 * Gives a ship two combat effects. While its ship system is active, each unpaused frame multiplies
 * weapon turn rate and projectile speed by 1.5, and removes those multipliers when the system is
 * off. A damage listener, attached once when the ship is created, raises the ship's weapon damage
 * according to how far the hit point lies from the ship's own bounds. The bonus is full within 500
 * units, zero at 1000 or more, and linear in between. The tooltip parameters report the same
 * constants.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_Syunran_hullmod1 extends BaseHullMod {

    // ========== 可调参数 ==========
    private static final float TURRET_ROTATION_BONUS = 0.5F;    // 50% 炮塔旋转提升
    private static final float PROJECTILE_SPEED_BONUS = 0.5F;   // 50% 弹丸速度提升
    private static final float MAX_DISTANCE = 1000f;            // 最大距离（超过此距离无加成）
    private static final float MIN_DISTANCE = 500f;             // 最小距离（小于此距离加成达到最大）
    private static final float MAX_DAMAGE_BONUS = 1.0f;         // 最大伤害加成（100%，即2倍）
    // ============================

    private static final String MODIFIER_ID = "moci_Syunran_hullmod1";
    private static final String STATUS_KEY = "moci_Syunran_hullmod1_status";

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // 添加监听器动态计算伤害加成
        if (!ship.hasListenerOfClass(TacticalTurretBoostDamageListener.class)) {
            // The class check keeps repeated calls for the same ship from attaching a second
            // listener.
            ship.addListener(new TacticalTurretBoostDamageListener(ship));
        }
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // Ships without a system return here, so the turn and speed multipliers are neither
        // applied nor removed for them.
        if (ship == null || ship.getSystem() == null) return;

        CombatEngineAPI engine = Global.getCombatEngine();
        // While paused the multipliers stay as the last unpaused frame left them.
        if (engine == null || engine.isPaused()) return;

        boolean systemActive = ship.getSystem().isActive();
        MutableShipStatsAPI stats = ship.getMutableStats();

        // This runs every frame, but modifyMult with the same id replaces the earlier value, so
        // the 1.5x multiplier never compounds.
        if (systemActive) {
            // 系统激活时，应用炮塔旋转和弹丸速度加成
            stats.getWeaponTurnRateBonus().modifyMult(MODIFIER_ID, 1.0f + TURRET_ROTATION_BONUS);
            stats.getProjectileSpeedMult().modifyMult(MODIFIER_ID, 1.0f + PROJECTILE_SPEED_BONUS);

            // 显示状态提示（仅对玩家舰船）
            if (ship == engine.getPlayerShip()) {
                // This is called on each active frame, so the status line lasts only while the
                // system stays active.
                engine.maintainStatusForPlayerShip(
                        STATUS_KEY,
                        "graphics/icons/hullsys/targeting_feed.png",
                        "赴汤蹈火",
                        "炮塔旋转 +50%, 弹丸速度 +50%",
                        false
                );
            }
        } else {
            // 系统未激活时，移除加成
            stats.getWeaponTurnRateBonus().unmodify(MODIFIER_ID);
            // Removal runs on every inactive frame and does nothing when no modifier with this id
            // is present.
            stats.getProjectileSpeedMult().unmodify(MODIFIER_ID);
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Indices 0 to 4 must match the placeholders in the hullmod description; for example 0.5
        // becomes "50%".
        if (index == 0) return (int) (TURRET_ROTATION_BONUS * 100) + "%";
        if (index == 1) return (int) (PROJECTILE_SPEED_BONUS * 100) + "%";
        if (index == 2) return ((int) MAX_DISTANCE) + "";
        if (index == 3) return ((int) (MAX_DAMAGE_BONUS * 100)) + "%";
        if (index == 4) return ((int) MIN_DISTANCE) + "";
        return null;
    }

    // 动态伤害监听器
    private static class TacticalTurretBoostDamageListener implements DamageDealtModifier {
        private ShipAPI ship;

        public TacticalTurretBoostDamageListener(ShipAPI ship) {
            // This is the damage dealer, and distances are measured from its bounds, not from the
            // target's.
            this.ship = ship;
        }

        @Override
        public String modifyDamageDealt(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            if (ship == null || !ship.isAlive() || target == null) return null;
            if (point == null) return null; // 防护：命中点为空就跳过

            // param 有时是 WeaponAPI，也可能是 null（非武器伤害）
            if (param == null) return null; // 非武器/漂移伤害直接略过

            // 1) 最近的“本船边界点”（世界坐标）
            Vector2f nearestPointOnShip = CollisionUtils.getNearestPointOnBounds(point, ship);
            float distance;

            if (nearestPointOnShip != null) {
                // Both are world points: the distance runs from the attacker's nearest bound point
                // to the hit point.
                distance = MathUtils.getDistance(nearestPointOnShip, point);
            } else {
                // ==== 回退：到命中点的距离减掉本船半径 ====
                distance = MathUtils.getDistance(ship.getLocation(), point) - ship.getCollisionRadius();
            }

            // The fallback goes negative when the hit lies inside the collision radius, so the
            // clamp turns it into 0 and the full bonus.
            distance = Math.max(0f, distance);

            // 根据距离计算伤害加成
            float damageBonus = calculateDamageBonus(distance);

            // 应用伤害加成（距离在最大距离以内时）
            if (damageBonus > 0) {
                // A hit 750 units out gets a bonus of 0.5, so its damage is multiplied by 1.5; at
                // 1000 units or more nothing is added.
                damage.getModifier().modifyMult(MODIFIER_ID, 1.0f + damageBonus);
            }

            // Returning null leaves the damage's own modifier as the only change.
            return null;
        }

        /**
         * 根据距离计算伤害加成
         */
        private float calculateDamageBonus(float distance) {
            // 在最大距离以外无加成
            if (distance >= MAX_DISTANCE) {
                // The check at 1000 or more comes first, so equal min and max distances never
                // reach the division.
                return 0f;
            }

            // 在最小距离以内或等于最小距离时达到最大加成
            if (distance <= MIN_DISTANCE) {
                return MAX_DAMAGE_BONUS;
            }

            // 在最小距离和最大距离之间，线性插值计算加成
            float ratio = (MAX_DISTANCE - distance) / (MAX_DISTANCE - MIN_DISTANCE);
            // At 750 the ratio is (1000 - 750) / 500 = 0.5, giving 0.5; at 600 it is 0.8, giving
            // 0.8.
            return MAX_DAMAGE_BONUS * ratio;
        }
    }
}
