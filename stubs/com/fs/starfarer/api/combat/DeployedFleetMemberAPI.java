// Stand-in for the game's deployed fleet member (host API): a deployed ship and its fleet member.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class DeployedFleetMemberAPI {
    private final ShipAPI ship;
    private final FleetMemberAPI member;

    public DeployedFleetMemberAPI(ShipAPI ship, FleetMemberAPI member) { this.ship = ship; this.member = member; }

    public ShipAPI getShip() { return ship; }
}
