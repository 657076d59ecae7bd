/*
 * Decides when a drone must go back and where it lands. needsRefit checks hull and pooled ammo.
 * searchForLand scans the engine's ships for the closest live allied non-fighter, non-drone ship
 * whose repair bay has room, reaching bays through the battle's single Moci_RepairBayScript.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;

/**
 * Zero无人机着陆流程：判断是否需要整备，寻找可着陆的友舰
 */
public class Moci_LandingSequence {

    // 结构低于30%时返航
    private static final float HULL_THRESHOLD = 0.3f;
    // 弹药总量低于10%时返航
    private static final float AMMO_THRESHOLD = 0.1f;

    /**
     * 结构或弹药不足时需要整备
     */
    public static boolean needsRefit(ShipAPI ship) {
        if (ship == null || !ship.isAlive()) return false;
        if (ship.getHullLevel() < HULL_THRESHOLD) return true;

        // 只统计使用弹药的武器
        int ammo = 0;
        int maxAmmo = 0;
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (!w.usesAmmo()) continue;
            ammo += w.getAmmo();
            maxAmmo += w.getMaxAmmo();
        }
        // Ammo is pooled across all ammo weapons: 3 left of 40 total is below 4 and triggers a
        // refit. With no ammo weapons maxAmmo stays 0, so only hull can trigger it.
        return maxAmmo > 0 && ammo < maxAmmo * AMMO_THRESHOLD;
    }

    /**
     * 寻找最近的、修理舱还有空位的友方舰船（非战机、存活、未撤退）
     * 找不到时返回null
     */
    public static Moci_RepairBayScript.Moci_RepairBay searchForLand(ShipAPI ship) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || ship == null) return null;

        Moci_RepairBayScript script = Moci_RepairBayScript.getInstance(engine);
        Moci_RepairBayScript.Moci_RepairBay best = null;
        float bestDist = Float.MAX_VALUE;
        for (ShipAPI carrier : engine.getShips()) {
            if (carrier == ship || carrier.getOwner() != ship.getOwner()) continue;
            if (!carrier.isAlive() || carrier.isFighter() || carrier.isDrone() || carrier.isRetreating()) continue;

            // getBay creates and registers a bay for every candidate it checks, chosen or not.
            Moci_RepairBayScript.Moci_RepairBay bay = script.getBay(carrier);
            if (!bay.canTake()) continue;

            float dist = MathUtils.getDistance(ship.getLocation(), carrier.getLocation());
            if (dist < bestDist) {
                bestDist = dist;
                best = bay;
            }
        }
        return best;
    }
}
