// Stand-in for the game's star corona terrain (host API): the ring of a star.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class StarCoronaTerrainPlugin extends BaseTerrain {
    private final SectorEntityToken relatedEntity;

    public StarCoronaTerrainPlugin(SectorEntityToken star) { relatedEntity = star; }

    public SectorEntityToken getRelatedEntity() { return relatedEntity; }
}
