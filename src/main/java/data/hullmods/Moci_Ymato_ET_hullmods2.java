/*
 * Raises flux capacity and dissipation by multiplying each by 1 plus its bonus percent over 100,
 * so a bonus of 20 gives 1.2.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class Moci_Ymato_ET_hullmods2 extends BaseHullMod {

    public static float FLUX_CAPACITY_BONUS = 20f; // 20% increase
    public static float FLUX_DISSIPATION_BONUS = 20f; // 20% increase

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getFluxCapacity().modifyMult(id, 1f + FLUX_CAPACITY_BONUS * 0.01f); 
        stats.getFluxDissipation().modifyMult(id, 1f + FLUX_DISSIPATION_BONUS * 0.01f);
    }

    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // The tooltip shows the multiplier itself, such as 1.2, rather than a percentage.
        if (index == 0) return "" + (1f + FLUX_CAPACITY_BONUS * 0.01f);
        if (index == 1) return "" + (1f + FLUX_DISSIPATION_BONUS * 0.01f);
        return null;
    }

    }
