// Stand-in for the game's view of one faction's relation to another (host API).
package com.fs.starfarer.api.campaign;

public class RelationshipAPI {
    private final FactionAPI faction;
    private final String otherId;

    public RelationshipAPI(FactionAPI faction, String otherId) { this.faction = faction; this.otherId = otherId; }

    public void setRel(float rel) { faction.setRelationship(otherId, rel); }
}
