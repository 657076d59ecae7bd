// Stand-in for the game's base AI core officer plugin (host API): makes no person, adds no tooltip text.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Random;

public class BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {
    public PersonAPI createPerson(String aiCoreId, String factionId, Random random) { return null; }
    public void createPersonalitySection(PersonAPI person, TooltipMakerAPI tooltip) {}
}
