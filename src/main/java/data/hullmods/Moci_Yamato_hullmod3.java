/*
 * Hardens a ship against EMP and speeds combat repairs, first removing fluxbreakers and autorepair
 * from the variant with a warning.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_Yamato_hullmod3 extends BaseHullMod {
	private static final int EMP_DECREASE = 80;
	private static final int REPAIR = 80;
    

	@Override
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		
		ShipVariantAPI variant = stats.getVariant();
		if(variant.hasHullMod("fluxbreakers")){
			MagicIncompatibleHullmods.removeHullmodWithWarning(
                variant,
                "fluxbreakers",
                spec.getId());
		}
		if(variant.hasHullMod("autorepair")){
			MagicIncompatibleHullmods.removeHullmodWithWarning(
                variant,
                "autorepair",
                spec.getId());
		}
		
		// A multiplier just under 0.2 keeps about a fifth of EMP damage, the 80% cut that
		// EMP_DECREASE shows; the repair time multipliers below likewise match REPAIR.
		stats.getEmpDamageTakenMult().modifyMult(id, 0.19999999f);

		stats.getCombatWeaponRepairTimeMult().modifyMult(id, 0.19999999f);
		stats.getCombatEngineRepairTimeMult().modifyMult(id, 0.19999999f);
		
	}
	
    @Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) {
		// EMP_DECREASE and REPAIR serve only this description, so changing them leaves the
		// multipliers as they are.
		if (index == 0) return "" + EMP_DECREASE + "%";
        if (index == 1) return "" + REPAIR + "%";
		return null;
	}
}
