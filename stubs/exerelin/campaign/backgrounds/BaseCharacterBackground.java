// Stand-in for another mod's character background base (outside mod): do-nothing defaults the mod overrides.
package exerelin.campaign.backgrounds;

import com.fs.starfarer.api.campaign.FactionSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import exerelin.utilities.NexFactionConfig;

public abstract class BaseCharacterBackground {
    public boolean shouldShowInSelection(FactionSpecAPI faction, NexFactionConfig conf) { return true; }
    public void onNewGameAfterTimePass(FactionSpecAPI faction, NexFactionConfig conf) {}
    public void addTooltipForSelection(TooltipMakerAPI tooltip, FactionSpecAPI faction, NexFactionConfig conf, Boolean expanded) {}
    public void addTooltipForIntel(TooltipMakerAPI tooltip, FactionSpecAPI faction, NexFactionConfig conf) {}
}
