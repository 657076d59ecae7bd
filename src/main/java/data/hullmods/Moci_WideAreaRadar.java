/*
 * Turns a ship into a longer-range carrier at the cost of defensive systems. Stat modifiers widen
 * sight and fighter engagement range, and they zero the zero-flux speed boost and the vent rate.
 * The shield is removed once the ship exists. The tooltip comes entirely from
 * addPostDescriptionSection, because the standard description is suppressed.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

public class Moci_WideAreaRadar extends BaseHullMod {
    
    public static final float SIGHT_RADIUS_BONUS = 50f;
    public static final float FIGHTER_RANGE_BONUS = 100f;
    /**
     * Applied as a multiplier, not a percentage: multiplying by 0 reduces the zero-flux speed
     * boost and the active venting rate to nothing, which the tooltip lists as disabled.
     */
    public static final float VENT_RATE_MULT = 0f;
    
    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getSightRadiusMod().modifyPercent(id, SIGHT_RADIUS_BONUS);

        stats.getFighterWingRange().modifyPercent(id, FIGHTER_RANGE_BONUS);
        stats.getZeroFluxSpeedBoost().modifyMult(id, VENT_RATE_MULT);
        stats.getVentRateMult().modifyMult(id, VENT_RATE_MULT);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Shield type lives on the built ShipAPI rather than on the stats, so it is set here after
        // creation; type NONE leaves the ship with no shield at all.
        ship.setShield(ShieldAPI.ShieldType.NONE, 0f, 1f, 1f);
    }
    
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // These strings are written out by hand and have to be kept in step with
        // SIGHT_RADIUS_BONUS and FIGHTER_RANGE_BONUS, which they do not read.
        if (index == 0) return "50%";
        if (index == 1) return "100%";
        return null;
    }
    
    @Override
    public boolean shouldAddDescriptionToTooltip(ShipAPI.HullSize hullSize, ShipAPI ship, boolean isForModSpec) {
        // Returning false hides the standard description, so the tooltip consists only of the
        // section built below.
        return false;
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        final float pad = 3f;
        final float opad = 10f;
        
        Color good = Misc.getPositiveHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();
        
        tooltip.addPara("加装了额外的战斗雷达，使得航母的舰载机能够在更远的范围内战斗。",
                pad);
        tooltip.addSectionHeading("效果", Alignment.MID, pad);
        tooltip.addPara("战斗视野增加 %s 。",
                pad, good, "50%");
        tooltip.addPara("舰载机交战距离增加 %s 。",
                pad, good, "100%");
        // The limits heading gets the larger opad gap and red colors to set it apart from the
        // effects listed above it.
        tooltip.addSectionHeading("限制", new Color(255, 150, 150, 255), new Color(200, 0, 0, 150), Alignment.MID, opad);
        tooltip.addPara("战斗雷达带来的额外能耗将会限制舰船的部分功能。",
                pad);
        tooltip.addPara(" %s 零幅能加速。",
                pad, bad, "禁用");
        tooltip.addPara(" %s 护盾。",
                pad, bad, "禁用");
        tooltip.addPara(" %s 强制排幅。",
                pad, bad, "禁用");
    }
}
