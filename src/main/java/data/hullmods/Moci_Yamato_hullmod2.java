/*
 * Boosts a Yamato hull's mobility and its ballistic and energy weapon damage. All four maneuver
 * stats rise by MANEUVER_INCREASE percent. The damage bonus is WEAPON_DAMAGE_INCREASE with an
 * added supply cost, or the larger WEAPON_DAMAGE_INCREASE_S with no supply cost when built in.
 * Auxiliary thrusters are stripped with a warning, and the applicability checks accept only the
 * Yamato hull or hulls whose D-parent is Yamato.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_Yamato_hullmod2 extends BaseHullMod {
	private static final int MANEUVER_INCREASE = 80;
	private static final int WEAPON_DAMAGE_INCREASE = 30;
	private static final int WEAPON_DAMAGE_INCREASE_S = 50;
	private static final int SUPPLY_PM = 20;
	private static final String ALLOWED_HULL_ID = "Moci_Yamato";
    
	@Override
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		stats.getZeroFluxMinimumFluxLevel().modifyFlat(id, -10f);

		stats.getAcceleration().modifyPercent(id, MANEUVER_INCREASE);
		stats.getDeceleration().modifyPercent(id, MANEUVER_INCREASE);
		stats.getTurnAcceleration().modifyPercent(id, MANEUVER_INCREASE);
		stats.getMaxSpeed().modifyPercent(id, MANEUVER_INCREASE);
		if (!isSMod(stats)) {
			stats.getSuppliesPerMonth().modifyPercent(id, SUPPLY_PM);
			stats.getBallisticWeaponDamageMult().modifyPercent(id, WEAPON_DAMAGE_INCREASE);
			stats.getEnergyWeaponDamageMult().modifyPercent(id, WEAPON_DAMAGE_INCREASE);
		} else {
			stats.getBallisticWeaponDamageMult().modifyPercent(id, WEAPON_DAMAGE_INCREASE_S);
			stats.getEnergyWeaponDamageMult().modifyPercent(id, WEAPON_DAMAGE_INCREASE_S);
		}
		
		ShipVariantAPI variant = stats.getVariant();
		// Checked on every stat application, so auxiliarythrusters already on the variant is
		// removed, with the warning naming this mod's spec id.
		if(variant.hasHullMod("auxiliarythrusters")){
			MagicIncompatibleHullmods.removeHullmodWithWarning(
                stats.getVariant(),
                "auxiliarythrusters",
                spec.getId());
		}
	}
	
	@Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		if (index == 0) return "" + MANEUVER_INCREASE + "%";
		if (index == 1) return "" + WEAPON_DAMAGE_INCREASE + "%";
		if (index == 2) return "" + SUPPLY_PM + "%";
		return null;
	}

	@Override
	public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		if (index == 0) return "" + WEAPON_DAMAGE_INCREASE_S + "%";
		return null;
	}
	
	@Override
    public boolean isApplicableToShip(ShipAPI ship) {
        if (ship == null) return false;
        // A hull with a D-parent is judged by that parent's id; when it is null, the hull's own id
        // is compared instead.
        String hullId = ship.getHullSpec().getDParentHullId();
        if (hullId == null) hullId = ship.getHullSpec().getHullId();
        return ALLOWED_HULL_ID.equals(hullId);
    }
	
	@Override
    public String getUnapplicableReason(ShipAPI ship) {
        if (ship == null) return null;
        String hullId = ship.getHullSpec().getDParentHullId();
        if (hullId == null) hullId = ship.getHullSpec().getHullId();
        if (!ALLOWED_HULL_ID.equals(hullId)) {
            // The reason text says the mod fits only Yamato-class battleships.
            return "只能安装在 大和-级 战舰上";
        }
        return null;
    }
    
}
