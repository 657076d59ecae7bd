// Stand-in: com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin
package com.fs.starfarer.api.impl.campaign.terrain;

public class HyperspaceTerrainPlugin {
}
