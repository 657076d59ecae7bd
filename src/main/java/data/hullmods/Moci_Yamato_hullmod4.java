/*
 * Shifts combat readiness, lowers the ordnance point cost of small ballistic and energy weapons by
 * COST_REDUCTION, and strips every d-mod from the variant's permanent mods. After creation it
 * attaches a YamatoRangeModifier that lifts any weapon's base range to at least MIN_WEAPON_RANGE.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier;

import java.util.HashSet;
import java.util.Set;

public class Moci_Yamato_hullmod4 extends BaseHullMod {

    private static final int CR_LOSS = 100;
    private static final int PEAK_CR = 100;
    public static final float COST_REDUCTION = 10f;
    
    public static final float MIN_WEAPON_RANGE = 1000f;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        
        // 增加CR衰减速度
        stats.getCRLossPerSecondPercent().modifyPercent(id, CR_LOSS);
        
        // 增加CR峰值持续时间
        stats.getPeakCRDuration().modifyPercent(id, PEAK_CR);
        
        // 降低小型实弹与能量武器的装配点消耗
        stats.getDynamic().getMod("small_ballistic_mod").modifyFlat(id, -COST_REDUCTION);
        // These dynamic mod keys adjust the ordnance point cost of small ballistic and small
        // energy weapons, so a flat -10 takes 10 points off each such weapon.
        stats.getDynamic().getMod("small_energy_mod").modifyFlat(id, -COST_REDUCTION);
        
        // 移除所有D-模块
        if (stats.getVariant() != null) {
            // D-mod ids are gathered first and removed afterwards, so the perma-mod collection is
            // not changed while it is being iterated.
            Set<String> remove = new HashSet<>();
            for (String hullModId : stats.getVariant().getPermaMods()) {
                if (Global.getSettings().getHullModSpec(hullModId).hasTag("dmod")) {
                    remove.add(hullModId);
                }
            }
            if (!remove.isEmpty()) {
                for (String hullModId : remove) {
                    stats.getVariant().removePermaMod(hullModId);
                }
            }
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // 添加武器范围修改监听器
        ship.addListener(new YamatoRangeModifier());
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) {
        if (index == 0) return "" + CR_LOSS + "%";
        if (index == 1)return "" + PEAK_CR + "%";
        if (index == 2)return ""+(int) COST_REDUCTION;
        if (index == 3)return ""+(int) MIN_WEAPON_RANGE;
        // Indices 3 and 4 both show MIN_WEAPON_RANGE.
        if (index == 4)return ""+(int) MIN_WEAPON_RANGE;
        return null;
    }

    @Override
    public boolean affectsOPCosts() {
        // True because the mod changes the ordnance point costs of small ballistic and energy
        // weapons.
        return true;
    }
    
    public static class YamatoRangeModifier implements WeaponBaseRangeModifier {
    
        @Override
        public float getWeaponBaseRangePercentMod(ShipAPI ship, WeaponAPI weapon) {
            // A percent of 0 and a multiplier of 1 leave range untouched; only the flat term acts.
            return 0;
        }
    
        @Override
        public float getWeaponBaseRangeMultMod(ShipAPI ship, WeaponAPI weapon) {
            return 1;
        }
    
        @Override
        public float getWeaponBaseRangeFlatMod(ShipAPI ship, WeaponAPI weapon) {
            // The flat bonus is the gap to the floor, measured from the spec range: a 600 weapon
            // gets 400 more and reaches 1000, while a 1200 weapon gets 0.
            float baseRange = weapon.getSpec().getMaxRange();
            if (baseRange < MIN_WEAPON_RANGE) {
                return MIN_WEAPON_RANGE - baseRange;
            }
            return 0;
        }
    }
    

}
