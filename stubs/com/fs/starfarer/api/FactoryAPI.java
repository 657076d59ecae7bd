// Stand-in for the game's object factory (host API): makes plain people, fleet members and fleets.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

public class FactoryAPI {
    public PersonAPI createPerson() { return new PersonAPI(); }
    public FleetMemberAPI createFleetMember(FleetMemberType type, String variantId) { return new FleetMemberAPI(type, variantId); }
    public FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant) { return new FleetMemberAPI(type, variant); }
    public CampaignFleetAPI createEmptyFleet(String factionId, String name, boolean aiMode) { return new CampaignFleetAPI(factionId, name, aiMode); }
}
