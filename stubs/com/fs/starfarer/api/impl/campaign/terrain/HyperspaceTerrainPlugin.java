// Stand-in for the game's hyperspace nebula terrain (host API): records the arcs cleared of nebula.
package com.fs.starfarer.api.impl.campaign.terrain;

import java.util.ArrayList;
import java.util.List;

public class HyperspaceTerrainPlugin extends BaseTerrain {
    /** Each entry: x, y, innerRadius, outerRadius, startAngle, endAngle. */
    private final List<float[]> clearedArcs = new ArrayList<>();

    public List<float[]> getClearedArcs() { return clearedArcs; }
}
