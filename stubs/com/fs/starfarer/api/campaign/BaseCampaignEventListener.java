// Stand-in for the game's campaign event listener base (host API): the sector reports events to it.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;

public class BaseCampaignEventListener {
    /** permaRegister: adds itself to the sector's listeners. */
    public BaseCampaignEventListener(boolean permaRegister) {
        if (permaRegister && Global.getSector() != null) Global.getSector().addListener(this);
    }

    public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {}
}
