// Stand-in for another mod's custom start (outside mod): the mod's start extends it.
package exerelin.campaign.customstart;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.Map;

public abstract class CustomStart {
    public abstract void execute(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);
}
