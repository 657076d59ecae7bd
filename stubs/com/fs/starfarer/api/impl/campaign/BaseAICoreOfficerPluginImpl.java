// Stand-in for the game's base AI core officer plugin (host API): makes a plain person with the core id and
// faction (the host's own alpha, beta and gamma cores use it as it is), adds no tooltip text.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Random;

public class BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {
    public PersonAPI createPerson(String aiCoreId, String factionId, Random random) {
        PersonAPI person = Global.getFactory().createPerson();
        person.setAICoreId(aiCoreId);
        person.setFaction(factionId);
        return person;
    }
    public void createPersonalitySection(PersonAPI person, TooltipMakerAPI tooltip) {}
}
