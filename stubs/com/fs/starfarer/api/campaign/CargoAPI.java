// Stand-in for the game's cargo (host API): commodity stacks, credits, stored ships.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

import java.util.LinkedHashMap;
import java.util.Map;

public class CargoAPI {
    private final Map<String, Float> commodities = new LinkedHashMap<>();
    private final MutableValue credits = new MutableValue(0f);
    private final FleetDataAPI mothballedShips = new FleetDataAPI(null);

    private static void add(Map<String, Float> m, String id, float q) {
        float v = Math.max(0f, m.getOrDefault(id, 0f) + q);
        if (v <= 0f) m.remove(id); else m.put(id, v);
    }

    public float getCommodityQuantity(String id) { return commodities.getOrDefault(id, 0f); }
    public void addCommodity(String id, float quantity) { add(commodities, id, quantity); }
    /** Removes up to the quantity held. */
    public void removeCommodity(String id, float quantity) { add(commodities, id, -quantity); }
    public Map<String, Float> getCommodities() { return commodities; }
    public MutableValue getCredits() { return credits; }

    /** Stores a ship (made from the variant id) in the cargo. */
    public FleetMemberAPI addMothballedShip(FleetMemberType type, String variantId, String shipName) {
        FleetMemberAPI m = Global.getFactory().createFleetMember(type, variantId);
        m.setMothballed(true);
        if (shipName != null) m.setShipName(shipName);
        mothballedShips.addFleetMember(m);
        return m;
    }
    public FleetDataAPI getMothballedShips() { return mothballedShips; }
}
