// Stand-in for the game's terrain plugin base (host API): knows its terrain entity.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class BaseTerrain {
    protected SectorEntityToken entity;

    public void init(SectorEntityToken entity) { this.entity = entity; }
    public SectorEntityToken getEntity() { return entity; }
}
