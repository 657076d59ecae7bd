// Stand-in for the game's campaign battle (host API): two sides of fleets, the player's side if any.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.List;

public class BattleAPI {
    private final List<CampaignFleetAPI> sideOne, sideTwo;

    /** Host: a battle between two sides; each fleet's members are snapshotted at the start. */
    public BattleAPI(List<CampaignFleetAPI> sideOne, List<CampaignFleetAPI> sideTwo) {
        this.sideOne = new ArrayList<>(sideOne);
        this.sideTwo = new ArrayList<>(sideTwo);
        for (CampaignFleetAPI f : getBothSides()) f.getFleetData().takeSnapshot();
    }

    public List<CampaignFleetAPI> getBothSides() { List<CampaignFleetAPI> r = new ArrayList<>(sideOne); r.addAll(sideTwo); return r; }
    public List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet) { return sideOne.contains(fleet) ? sideOne : sideTwo.contains(fleet) ? sideTwo : null; }

    private CampaignFleetAPI player() { return Global.getSector() == null ? null : Global.getSector().getPlayerFleet(); }
    public boolean isPlayerInvolved() { return getSideFor(player()) != null; }
    public boolean isOnPlayerSide(CampaignFleetAPI fleet) { List<CampaignFleetAPI> s = getPlayerSide(); return s != null && s.contains(fleet); }
    /** The side with the player fleet; null when the player is not in this battle. */
    public List<CampaignFleetAPI> getPlayerSide() { return getSideFor(player()); }
    public List<CampaignFleetAPI> getNonPlayerSide() { List<CampaignFleetAPI> s = getPlayerSide(); return s == null ? null : s == sideOne ? sideTwo : sideOne; }
    public List<CampaignFleetAPI> getNonPlayerSideSnapshot() { List<CampaignFleetAPI> s = getNonPlayerSide(); return s == null ? null : new ArrayList<>(s); }
}
