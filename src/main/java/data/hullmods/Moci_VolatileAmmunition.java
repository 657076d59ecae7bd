/*
 * Doubles the ship's explosion_damage_mult and explosion_radius_mult dynamic stats, and attaches a
 * per-ship listener that can detonate missile weapons when the ship is hit. On each hull or armor
 * hit of at least 500 damage, there is a 50% chance of a high-explosive explosion at the missile
 * weapon nearest the hit point. That explosion's damage comes from the weapon's own damage and its
 * radius is random, and the weapon then loses one round of ammo. The incoming damage is never
 * altered. The listener removes itself once the ship is no longer alive.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_VolatileAmmunition extends BaseHullMod {

    /**
     * The 2.0 multipliers on damage and radius are what the description shows as "+100%" at
     * indices 0 and 1.
     */
    public static final float DAMAGE_MULT = 2.0f;
    public static final float RADIUS_MULT = 2.0f;

    // 殉爆参数
    private static final float DAMAGE_THRESHOLD = 500f; // 单次伤害阈值
    /**
     * nextFloat is in [0, 1), and values above 0.5 exit, so the explosion proceeds when the roll
     * is 0.5 or lower.
     */
    private static final float EXPLOSION_CHANCE = 0.5f; // 50%概率
    private static final float MISSILE_EXPLOSION_DAMAGE_RATIO = 0.5f; // 导弹武器伤害的50%
    private static final float MIN_EXPLOSION_RADIUS = 50f; // 最小爆炸半径
    private static final float MAX_EXPLOSION_RADIUS = 150f; // 最大爆炸半径

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getDynamic().getStat("explosion_damage_mult").modifyMult(id, DAMAGE_MULT);
        stats.getDynamic().getStat("explosion_radius_mult").modifyMult(id, RADIUS_MULT);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // 为本舰添加一份独立监听器
        ship.addListener(new VolatileAmmunitionScript(ship));
    }

    /**
     * 易爆弹药脚本类
     * 实现AdvanceableListener和DamageTakenModifier接口来处理伤害事件
     */
    public static class VolatileAmmunitionScript implements AdvanceableListener, DamageTakenModifier {

        private final ShipAPI ship;
        /**
         * Each listener owns its own Random, which it uses for both the trigger roll and the
         * explosion radius.
         */
        private final Random random;

        public VolatileAmmunitionScript(ShipAPI ship) {
            this.ship = ship;
            this.random = new Random();
        }

        @Override
        public void advance(float amount) {
            // 验证舰船状态
            if (ship == null) {
                return;
            }
            // Once the ship dies, the listener detaches, so it stops receiving damage callbacks.
            if (!ship.isAlive()) {
                ship.removeListener(this);
                return;
            }
        }

        @Override
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage,
                                        Vector2f point, boolean shieldHit) {
            // Shield hits, and hits on a dead or hulked ship, never cause an explosion.
            if (shieldHit || ship == null || !ship.isAlive() || ship.isHulk()) {
                return null;
            }

            // 检查伤害是否足够大
            float damageAmount = damage.getDamage();
            if (damageAmount < DAMAGE_THRESHOLD) {
                return null;
            }

            // 50%概率触发爆炸
            if (random.nextFloat() > EXPLOSION_CHANCE) {
                return null;
            }

            // 找到距离伤害撞击点最近的导弹武器
            WeaponAPI closestMissileWeapon = findClosestMissileWeapon(point);
            // A ship with no missile weapons passes its roll with no effect.
            if (closestMissileWeapon == null) {
                return null;
            }

            // 在该导弹武器位置触发爆炸
            triggerMissileExplosion(closestMissileWeapon);

            // The damage object is left untouched and only the explosion is added, and the mod's
            // id string is returned.
            return "moci_volatile_ammunition"; // 返回hullmod_name
        }

        /**
         * 找到距离指定点最近的导弹武器
         */
        private WeaponAPI findClosestMissileWeapon(Vector2f damagePoint) {
            WeaponAPI closestWeapon = null;
            // The comparison is a strict <, so when two missile weapons are equally close, the one
            // listed first in getAllWeapons wins.
            float closestDistance = Float.MAX_VALUE;

            List<WeaponAPI> weapons = ship.getAllWeapons();
            for (WeaponAPI weapon : weapons) {
                // 检查是否是导弹类武器
                if (!isMissileWeapon(weapon)) {
                    continue;
                }

                // 获取武器位置
                Vector2f weaponLocation = weapon.getLocation();
                if (weaponLocation == null) {
                    continue;
                }

                // 计算距离
                float distance = MathUtils.getDistance(weaponLocation, damagePoint);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestWeapon = weapon;
                }
            }

            return closestWeapon;
        }

        /**
         * 检查武器是否是导弹类武器
         */
        private boolean isMissileWeapon(WeaponAPI weapon) {
            if (weapon == null || weapon.getSpec() == null) {
                return false;
            }

            WeaponSpecAPI spec = weapon.getSpec();
            // Only the spec's weapon type counts, so a missile weapon qualifies whatever slot type
            // it sits in.
            return spec.getType() == WeaponAPI.WeaponType.MISSILE;
        }

        /**
         * 在武器位置触发爆炸效果
         */
        private void triggerMissileExplosion(WeaponAPI weapon) {
            if (weapon == null || weapon.getLocation() == null) {
                return;
            }

            CombatEngineAPI engine = Global.getCombatEngine();
            if (engine == null) {
                return;
            }

            // 计算爆炸伤害 (导弹武器伤害的50%)
            float weaponDamage = calculateWeaponDamage(weapon);
            // For example, a weapon reporting 1000 damage gives a 500 maximum, and the 0.3 factor
            // below gives a 150 minimum.
            float explosionDamage = weaponDamage * MISSILE_EXPLOSION_DAMAGE_RATIO;

            // 计算爆炸半径 (50-150之间的随机值)
            float explosionRadius = MIN_EXPLOSION_RADIUS +
                    (random.nextFloat() * (MAX_EXPLOSION_RADIUS - MIN_EXPLOSION_RADIUS));

            // 获取武器位置
            Vector2f explosionLocation = new Vector2f(weapon.getLocation());

            // 创建爆炸效果
            DamagingExplosionSpec explosionSpec = new DamagingExplosionSpec(
                    0.5f, // 持续时间
                    explosionRadius * 1.5f, // 爆炸半径
                    explosionRadius, // 核心半径
                    explosionDamage, // 最大伤害
                    explosionDamage * 0.3f, // 最小伤害
                    CollisionClass.PROJECTILE_FF, // 碰撞类型
                    CollisionClass.PROJECTILE_FF, // 对战机的碰撞类型
                    3f, // 粒子最小尺寸
                    5f, // 粒子尺寸范围
                    0.8f, // 粒子持续时间
                    80, // 粒子数量
                    Color.ORANGE, // 粒子颜色
                    new Color(255, 207, 121) // 爆炸颜色
            );

            explosionSpec.setDamageType(DamageType.HIGH_EXPLOSIVE);
            explosionSpec.setUseDetailedExplosion(true);
            explosionSpec.setSoundSetId("explosion_ship");

            // 在武器位置创建爆炸
            engine.spawnDamagingExplosion(explosionSpec, ship, explosionLocation);

            // 降低该武器弹药作为惩罚
            reduceWeaponAmmo(weapon);
        }

        /**
         * 计算武器的面板伤害
         */
        private float calculateWeaponDamage(WeaponAPI weapon) {
            if (weapon == null) {
                return 0f;
            }

            // 获取武器伤害
            if (weapon.getDamage() != null) {
                // The weapon's own DamageAPI value is used when present. Otherwise the fallback of
                // 100 gives a 50-damage explosion.
                return weapon.getDamage().getDamage();
            }

            // 默认伤害值
            return 100f;
        }

        /**
         * 降低武器弹药
         */
        private void reduceWeaponAmmo(WeaponAPI weapon) {
            if (weapon == null) {
                return;
            }

            int currentAmmo = weapon.getAmmo();
            // A weapon already at 0 ammo is left unchanged, so the count never goes negative.
            if (currentAmmo > 0) {
                weapon.setAmmo(currentAmmo - 1);
            }
        }
    }

    /**
     * Indices 0 to 5 return fixed strings that mirror the constants, and any other index returns
     * null. The strings are not derived from the constants, so they must be kept in step by hand.
     */
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        return switch (index) {
            case 0 -> "+100%";
            case 1 -> "+100%";
            case 2 -> "500";
            case 3 -> "50%";
            case 4 -> "50%";
            case 5 -> "50-150";

            default -> null;
        };
    }
}
