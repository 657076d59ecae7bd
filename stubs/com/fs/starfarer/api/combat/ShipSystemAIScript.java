// Stand-in: com.fs.starfarer.api.combat.ShipSystemAIScript
package com.fs.starfarer.api.combat;

public interface ShipSystemAIScript {
}
