// Stand-in for the game's theme generator helpers (host API): adds salvage entities.
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class BaseThemeGenerator {
    /** A custom entity of the given type. */
    public static SectorEntityToken addSalvageEntity(LocationAPI location, String id, String faction, Object pluginParams) {
        return location.addCustomEntity(null, id, id, faction);
    }
}
