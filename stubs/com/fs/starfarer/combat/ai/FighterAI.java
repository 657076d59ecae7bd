// Stand-in for the game's built-in fighter AI (host internals): does nothing.
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;

public class FighterAI implements ShipAIPlugin {
    private final ShipAIConfig config = new ShipAIConfig();

    public FighterAI(ShipAPI ship) {}

    /**
     * Empty here, so a fighter with this AI neither moves nor fires, unlike the game's fighter AI.
     */
    public void advance(float amount) {}
    public ShipAIConfig getConfig() { return config; }
}
