// Stand-in for the game's salvage defender fight command (host API): starts the encounter with the stored defenders.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.rulecmd.BaseCommandPlugin;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

public class SalvageDefenderInteraction extends BaseCommandPlugin {
    /** The target's "$defenderFleet" engages: recorded as the "BeginDefenderEncounter" trigger; false when there is none. */
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        if (dialog == null || dialog.getInteractionTarget() == null) return false;
        if (!(dialog.getInteractionTarget().getMemoryWithoutUpdate().get("$defenderFleet") instanceof CampaignFleetAPI)) return false;
        dialog.getFiredTriggers().add("BeginDefenderEncounter");
        return true;
    }
}
