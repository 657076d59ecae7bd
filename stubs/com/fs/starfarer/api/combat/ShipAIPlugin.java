// Stand-in: com.fs.starfarer.api.combat.ShipAIPlugin
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
}
