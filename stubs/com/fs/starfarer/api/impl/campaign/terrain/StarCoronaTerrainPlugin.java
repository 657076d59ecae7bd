// Stand-in: com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin
package com.fs.starfarer.api.impl.campaign.terrain;

public class StarCoronaTerrainPlugin {
}
