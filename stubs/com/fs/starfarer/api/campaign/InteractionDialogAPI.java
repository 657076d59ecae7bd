// Stand-in for the game's interaction dialog (host API): target, text and options; records triggers fired.
package com.fs.starfarer.api.campaign;

import java.util.ArrayList;
import java.util.List;

public class InteractionDialogAPI {
    private SectorEntityToken interactionTarget;
    private final TextPanelAPI textPanel = new TextPanelAPI();
    private final OptionPanelAPI optionPanel = new OptionPanelAPI();
    private final List<String> firedTriggers = new ArrayList<>();
    private boolean dismissed;
    private InteractionDialogPlugin plugin;

    public InteractionDialogAPI(SectorEntityToken interactionTarget) { this.interactionTarget = interactionTarget; }

    public SectorEntityToken getInteractionTarget() { return interactionTarget; }
    public TextPanelAPI getTextPanel() { return textPanel; }
    public OptionPanelAPI getOptionPanel() { return optionPanel; }
    /** The plugin that the option selections go to (the host calls its optionSelected); none until one is set. */
    public InteractionDialogPlugin getPlugin() { return plugin; }
    public void setPlugin(InteractionDialogPlugin plugin) { this.plugin = plugin; }
    public void dismiss() { dismissed = true; }
    public boolean isDismissed() { return dismissed; }
    /** Rule triggers fired in this dialog (see FireBest), in order. */
    public List<String> getFiredTriggers() { return firedTriggers; }
}
