/*
 * Strips the reinforcedhull and blast_doors hull mods from the variant with a MagicLib warning,
 * then applies its own combined bonus in their place. The bonus is +60% hull, a flat 1000 on the
 * individual_ship_recovery_mod dynamic stat, zero break probability and reduced crew losses.
 * isApplicableToShip accepts every ship, while getUnapplicableReason still reports either conflict
 * when it is present.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_Syunran_hullmod2 extends BaseHullMod {

    public static final float CASUALTY_REDUCTION = 80; // 保持80%乘员伤亡减免
    public static final float REINFORCED_HULL_BONUS = 60f; // 强化舰体的60%HP提升


    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        ShipVariantAPI variant = stats.getVariant();

        // 与强化船体和防爆舱门不兼容，自动禁用
        if (variant.hasHullMod("reinforcedhull")) {
            // spec is the BaseHullMod field for this mod, so its id becomes the MagicLib warning's
            // source, naming this mod as the cause of the removal.
            MagicIncompatibleHullmods.removeHullmodWithWarning(variant, "reinforcedhull", spec.getId());
        }
        if (variant.hasHullMod("blast_doors")) {
            MagicIncompatibleHullmods.removeHullmodWithWarning(variant, "blast_doors", spec.getId());
        }

        // 应用强化效果（60%结构加成+80%乘员减免）
        stats.getHullBonus().modifyPercent(id, REINFORCED_HULL_BONUS);
        stats.getDynamic().getMod("individual_ship_recovery_mod").modifyFlat(id, 1000f);
        // A multiplier of 0 forces break probability to zero whatever other modifiers add to it.
        stats.getBreakProb().modifyMult(id, 0f);
        // 1 - 80 * 0.01 = 0.2, so crew losses are scaled to 20% of normal.
        stats.getCrewLossMult().modifyMult(id, 1 - CASUALTY_REDUCTION * 0.01f);
    }


    /**
     * Indices 0 to 3 fill the description placeholders with fixed text that is not read from the
     * constants, so changing a constant also needs an edit here. Any other index returns null.
     */
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "60%";
        if (index == 1) return "80%";
        if (index == 2) return "强化舱壁";
        if (index == 3) return "防爆舱门";

        return null;
    }


    public boolean isApplicableToShip(ShipAPI ship) {
        return true; // 适用于所有舰船
    }


    /**
     * Returns null when there is no ship or variant. reinforcedhull is checked before blast_doors,
     * so only the first conflict found is reported.
     */
    public String getUnapplicableReason(ShipAPI ship) {
        if (ship == null || ship.getVariant() == null) return null;
        if (ship.getVariant().hasHullMod("reinforcedhull")) {
            return "与强化船体冲突";
        }
        if (ship.getVariant().hasHullMod("blast_doors")) {
            return "与防爆舱门冲突";
        }
        return null;
    }
}
