// Stand-in for the game's fleet member (host API): one ship of a fleet with its variant, captain and readiness.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.util.Misc;

public class FleetMemberAPI {
    private final FleetMemberType type;
    private String id = Misc.genUID();
    private ShipVariantAPI variant;
    private PersonAPI captain;
    private String shipName;
    private boolean flagship, mothballed;
    private FleetDataAPI fleetData;
    private final RepairTrackerAPI repairTracker = new RepairTrackerAPI();
    private final MutableShipStatsAPI stats = new MutableShipStatsAPI();
    /** Logistics figures, from the hull spec (the host sets them there; no hull data files here). */
    public float minCrew, cargoCapacity, fuelCapacity, fuelUse;

    public FleetMemberAPI(FleetMemberType type, String variantId) { this(type, Global.getSettings().getVariant(variantId)); }

    public FleetMemberAPI(FleetMemberType type, ShipVariantAPI variant) {
        this.type = type;
        this.variant = variant;
        ShipHullSpecAPI hull = variant.getHullSpec();
        minCrew = hull.minCrew; cargoCapacity = hull.cargoCapacity; fuelCapacity = hull.fuelCapacity; fuelUse = hull.fuelUse;
        stats.getSuppliesToRecover().setBaseValue(hull.suppliesToRecover);
        stats.getSuppliesPerMonth().setBaseValue(hull.suppliesPerMonth);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public ShipVariantAPI getVariant() { return variant; }
    public void setVariant(ShipVariantAPI variant, boolean withRefit, boolean useFleetLevelValues) { this.variant = variant; }
    public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    public PersonAPI getCaptain() { return captain; }
    public void setCaptain(PersonAPI captain) { this.captain = captain; }
    public String getShipName() { return shipName; }
    public void setShipName(String name) { shipName = name; }
    public boolean isFlagship() { return flagship; }
    public void setFlagship(boolean flagship) { this.flagship = flagship; }
    public boolean isMothballed() { return mothballed; }
    public void setMothballed(boolean mothballed) { this.mothballed = mothballed; }
    public RepairTrackerAPI getRepairTracker() { return repairTracker; }
    public MutableShipStatsAPI getStats() { return stats; }
    /** The fleet data this member belongs to; the fleet data sets it when the member is added or removed. */
    public FleetDataAPI getFleetData() { return fleetData; }
    public void setFleetData(FleetDataAPI fleetData) { this.fleetData = fleetData; }
    public int getFleetPointCost() { return (int) getHullSpec().fleetPoints; }
    public float getMinCrew() { return minCrew; }
    /**
     * This stub returns the figure copied from the hull spec, while the game's figure also
     * reflects hull mods through the member's stats.
     */
    public float getCargoCapacity() { return cargoCapacity; }
    public float getFuelCapacity() { return fuelCapacity; }
    public float getFuelUse() { return fuelUse; }
}
