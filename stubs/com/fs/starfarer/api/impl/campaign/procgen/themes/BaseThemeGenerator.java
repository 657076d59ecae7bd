// Stand-in for the game's theme generator helpers (host API): adds salvage entities.
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.DerelictShipEntityPlugin;

public class BaseThemeGenerator {
    /** A custom entity of the given type; derelict ship data becomes its DerelictShipEntityPlugin, other params are kept as they are. */
    public static SectorEntityToken addSalvageEntity(LocationAPI location, String id, String faction, Object pluginParams) {
        SectorEntityToken e = location.addCustomEntity(null, id, id, faction);
        e.setCustomPlugin(pluginParams instanceof DerelictShipEntityPlugin.DerelictShipData d ? new DerelictShipEntityPlugin(d) : pluginParams);
        return e;
    }
}
