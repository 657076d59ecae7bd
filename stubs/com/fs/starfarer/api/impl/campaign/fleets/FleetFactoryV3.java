// Stand-in for the game's fleet factory (host API): a fleet of the asked points from the faction's known hulls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

import java.util.ArrayList;
import java.util.List;

public class FleetFactoryV3 {
    /** Random known hulls of the faction (variant "hullId_Hull"), each costing its supplies-to-recover in points (at least 1),
     * until the points of all kinds are reached (at most 60 ships). No known hulls: an empty fleet. */
    public static CampaignFleetAPI createFleet(FleetParamsV3 params) {
        CampaignFleetAPI fleet = new CampaignFleetAPI(params.factionId, params.fleetType, true);
        if (params.locInHyper != null) fleet.setLocation(params.locInHyper.x, params.locInHyper.y);
        List<String> hulls = new ArrayList<>(fleet.getFaction().getKnownShips());
        float pts = params.combatPts + params.freighterPts + params.tankerPts + params.transportPts + params.linerPts + params.utilityPts;
        for (float total = 0f; !hulls.isEmpty() && total < pts && fleet.getFleetData().getNumMembers() < 60; ) {
            String hull = hulls.get(params.random.nextInt(hulls.size()));
            FleetMemberAPI m = Global.getFactory().createFleetMember(FleetMemberType.SHIP, hull + "_Hull");
            fleet.getFleetData().addFleetMember(m);
            total += Math.max(1f, m.getHullSpec().getSuppliesToRecover());
        }
        fleet.getFleetData().ensureHasFlagship();
        return fleet;
    }
}
