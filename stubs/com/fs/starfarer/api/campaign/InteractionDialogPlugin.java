// Stand-in for the game's interaction dialog plugin (host API): the dialog hands it the option the player picks.
package com.fs.starfarer.api.campaign;

public interface InteractionDialogPlugin {
    void optionSelected(String optionText, Object optionData);
}
