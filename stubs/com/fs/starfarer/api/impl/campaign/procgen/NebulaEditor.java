// Stand-in for the game's hyperspace nebula editor (host API): clears arcs on the terrain.
package com.fs.starfarer.api.impl.campaign.procgen;

import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;

public class NebulaEditor {
    private final HyperspaceTerrainPlugin terrain;

    public NebulaEditor(HyperspaceTerrainPlugin terrain) { this.terrain = terrain; }

    public void clearArc(float x, float y, float innerRadius, float outerRadius, float startAngle, float endAngle, float noiseThreshold) {
        terrain.getClearedArcs().add(new float[]{x, y, innerRadius, outerRadius, startAngle, endAngle});
    }
}
