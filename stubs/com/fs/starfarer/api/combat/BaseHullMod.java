// Stand-in for the game's base hull mod (host API): do-nothing defaults, holds its spec.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public class BaseHullMod implements HullModEffect {
    protected HullModSpecAPI spec;

    public void init(HullModSpecAPI spec) { this.spec = spec; }
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {}
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {}
    public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) {}
    public void advanceInCombat(ShipAPI ship, float amount) {}
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) { return null; }
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) { return getDescriptionParam(index, hullSize); }
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) { return null; }
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) { return getSModDescriptionParam(index, hullSize); }
    public boolean isApplicableToShip(ShipAPI ship) { return true; }
    public String getUnapplicableReason(ShipAPI ship) { return null; }
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) { return true; }
    public boolean affectsOPCosts() { return false; }
    public boolean shouldAddDescriptionToTooltip(ShipAPI.HullSize hullSize, ShipAPI ship, boolean isForModSpec) { return true; }
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {}

    public boolean isSMod(MutableShipStatsAPI stats) { return stats != null && isSMod(stats.getVariant()); }
    public boolean isSMod(ShipAPI ship) { return ship != null && isSMod(ship.getVariant()); }
    private boolean isSMod(ShipVariantAPI v) {
        return v != null && spec != null && (v.getSMods().contains(spec.getId()) || v.getSModdedBuiltIns().contains(spec.getId()));
    }
}
