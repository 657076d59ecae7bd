/*
 * Turns a weapon into an ammunition store that never fires. Every third frame it moves one round
 * from its own ammo into another ammo-using weapon on the same ship. On its first frame it reads
 * its spec tags to decide which weapon types it may feed, and removes itself from the ship's
 * weapon groups. The chosen target is cached until it leaves the ship or reaches the max ammo
 * recorded when it was picked, and then a new search runs.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class Moci_MagazineWeapon implements EveryFrameWeaponEffectPlugin {
    
    // 配置参数
    private static final String TAG_AMMO = "MOCI_AMMO";
    private static final String TAG_AMMO_ENERGY = "MOCI_AMMO_ENERGY";
    private static final String TAG_AMMO_MISSILE = "MOCI_AMMO_MISSILE";
    private static final String TAG_AMMO_BALLISTIC = "MOCI_AMMO_BALLISTIC";

    
    /**
     * Per-instance state; initialized gates the one-time tag scan and group removal.
     */
    private boolean initialized = false;
    private WeaponAPI targetMissileWeapon = null;
    /**
     * Captured when the target is chosen and used afterwards as the fill limit, instead of
     * re-reading the target's max ammo.
     */
    private int targetMaxAmmo = 0;
    private boolean targetFound = false;
    private int rotationCounter = 0;
    /**
     * A transfer is attempted only on frames where the counter is a multiple of this, i.e. the
     * 3rd, 6th, 9th, regardless of frame duration.
     */
    private static final int ROTATION_INTERVAL = 3;

    // 武器类型配置
    private boolean supportsEnergy = false;
    private boolean supportsMissile = false;
    private boolean supportsBallistic = false;

    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || weapon == null) {
            return;
        }
        
        ShipAPI ship = weapon.getShip();
        // A missing or dead ship skips everything, including the fire suppression below.
        if (ship == null || !ship.isAlive()) {
            return;
        }

        // 初始化
        if (!initialized) {
            // Set before the scan, so setup runs once even when the spec or its tags are null.
            initialized = true;

            
            // 检查武器支持的类型
            if (weapon.getSpec() != null && weapon.getSpec().getTags() != null) {
                for (String tag : weapon.getSpec().getTags()) {
                    if (TAG_AMMO_ENERGY.equals(tag)) {
                        supportsEnergy = true;
                    } else if (TAG_AMMO_MISSILE.equals(tag)) {
                        supportsMissile = true;
                    } else if (TAG_AMMO_BALLISTIC.equals(tag)) {
                        supportsBallistic = true;
                    }
                }
            }
            
            // 如果没有指定任何类型，默认支持能量和导弹
            if (!supportsEnergy && !supportsMissile && !supportsBallistic) {
                // With none of the three type tags present, energy and missile weapons are fed and
                // ballistic ones are not.
                supportsEnergy = true;
                supportsMissile = true;
            }
            
            // 从武器组中移除
            ship.removeWeaponFromGroups(weapon);
        }
        
        // 总是阻止发射
        weapon.setForceNoFireOneFrame(true);
        
        // Fire suppression above runs every frame, so the magazine stays silent on frames skipped
        // by this counter too.
        rotationCounter++;
        if (rotationCounter % ROTATION_INTERVAL != 0) {
            return;
        }
        
        // 检查是否有弹药
        if (weapon.getAmmo() <= 0) {
            // An empty magazine returns before any search, so no target is looked for.
            return;
        }
        
        // 查找目标武器
        if (!targetFound) {
            findTargetMissileWeapon(ship, weapon);
        }
        
        if (targetMissileWeapon == null) {
            return;
        }
        
        // 检查目标武器是否仍然有效
        if (!isWeaponValid(ship, targetMissileWeapon)) {
            // Clearing here means the next search waits for the next interval, so one transfer is
            // skipped.
            targetFound = false;
            targetMissileWeapon = null;
            return;
        }
        
        // 补充弹药
        int currentAmmo = targetMissileWeapon.getAmmo();
        // Reaching the cached max drops the target, so the next interval may pick a different
        // weapon.
        if (currentAmmo >= targetMaxAmmo) {
            // 目标已满，重置查找
            targetFound = false;
            targetMissileWeapon = null;
            return;
        }
        
        // 消耗magazine并填充弹药
        weapon.setAmmo(weapon.getAmmo() - 1);
        targetMissileWeapon.setAmmo(currentAmmo + 1);
    }
    
    /**
     * Scans all ship weapons and caches the best candidate; if none qualifies, targetFound stays
     * false and the scan repeats every interval.
     */
    private void findTargetMissileWeapon(ShipAPI ship, WeaponAPI magazineWeapon) {
        WeaponAPI largestMissile = null;
        int largestSize = -1;

        
        // 遍历所有武器寻找目标
        for (WeaponAPI w : ship.getAllWeapons()) {
            // 检查是否支持弹药系统
            if (!w.usesAmmo() || hasAmmoTag(w)) {
                continue;
            }
            
            // 检查武器类型是否匹配
            boolean isSupported = false;
            if (supportsEnergy && w.getType() == WeaponAPI.WeaponType.ENERGY) {
                isSupported = true;
            }
            if (supportsMissile && w.getType() == WeaponAPI.WeaponType.MISSILE) {
                isSupported = true;
            }
            if (supportsBallistic && w.getType() == WeaponAPI.WeaponType.BALLISTIC) {
                isSupported = true;
            }
            
            // Decorative and hidden slots, and weapons already full, are never refilled.
            if (!isSupported || w.getSlot().isDecorative() || w.getSlot().isHidden() || w.getAmmo() >= w.getMaxAmmo()) {
                continue;
            }
            
            // 寻找最大的武器
            int size = getWeaponSizeValue(w.getSize());
            // Bigger size wins, e.g. a medium (2) beats a small (1); between two larges holding 4
            // and 1 rounds, the one with 1 is kept.
            if (size > largestSize) {
                largestSize = size;
                largestMissile = w;
            } else if (size == largestSize && largestMissile != null) {
                // 同尺寸情况下选择弹药最少的武器
                if (w.getAmmo() < largestMissile.getAmmo()) {
                    largestMissile = w;
                }
            }
        }
        
        if (largestMissile != null) {
            targetMissileWeapon = largestMissile;
            targetMaxAmmo = largestMissile.getMaxAmmo();
            targetFound = true;
        }
    }

    
    private boolean hasAmmoTag(WeaponAPI weapon) {
        if (weapon.getSpec() == null || weapon.getSpec().getTags() == null) {
            return false;
        }
        for (String tag : weapon.getSpec().getTags()) {
            if (TAG_AMMO.equals(tag)) {
                return true;
            }
        }
        return false;
    }
    
    private int getWeaponSizeValue(WeaponAPI.WeaponSize size) {
        if (size == WeaponAPI.WeaponSize.SMALL) {
            return 1;
        } else if (size == WeaponAPI.WeaponSize.MEDIUM) {
            return 2;
        } else if (size == WeaponAPI.WeaponSize.LARGE) {
            return 3;
        }
        // Unlisted sizes rank 0, still above the starting -1, so they can be chosen when nothing
        // larger qualifies.
        return 0;
    }
    
    /**
     * Checks identity against the ship's current weapon list, so a weapon no longer listed counts
     * as invalid.
     */
    private boolean isWeaponValid(ShipAPI ship, WeaponAPI weapon) {
        if (weapon == null) {
            return false;
        }
        
        // 检查武器是否还在列表中
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w == weapon) {
                return true;
            }
        }
        return false;
    }
}
