// Stand-in: com.fs.starfarer.api.plugins.ShipSystemStatsScript
package com.fs.starfarer.api.plugins;

public interface ShipSystemStatsScript {
}
