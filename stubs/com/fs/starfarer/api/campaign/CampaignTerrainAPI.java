// Stand-in for the game's terrain entity (host API): an entity carrying its terrain plugin.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.impl.campaign.terrain.BaseTerrain;

public class CampaignTerrainAPI extends SectorEntityToken {
    private final BaseTerrain plugin;

    public CampaignTerrainAPI(BaseTerrain plugin) {
        super(null, plugin.getClass().getSimpleName());
        this.plugin = plugin;
        plugin.init(this);
    }

    public BaseTerrain getPlugin() { return plugin; }
}
