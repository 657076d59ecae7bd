// Stand-in for the game's rule trigger command (host API): no rules are loaded, so it records the trigger in the dialog.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.Map;

public class FireBest extends BaseCommandPlugin {
    public static boolean fire(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap, String trigger) {
        if (dialog == null) return false;
        dialog.getFiredTriggers().add(trigger);
        return true;
    }
}
