// Stand-in: com.fs.starfarer.api.combat.ShipAIConfig
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
}
