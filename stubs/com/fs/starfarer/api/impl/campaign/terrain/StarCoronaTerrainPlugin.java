// Stand-in for the game's star corona terrain (host API): the ring of a star.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class StarCoronaTerrainPlugin extends BaseTerrain {
    private final SectorEntityToken relatedEntity;
    private final float size;

    public StarCoronaTerrainPlugin(SectorEntityToken star, float size) { relatedEntity = star; this.size = size; }

    public SectorEntityToken getRelatedEntity() { return relatedEntity; }
    public float getSize() { return size; }
}
