// Stand-in for the game's built-in fighter AI (host internals): keeps its ship and does nothing.
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;

public class FighterAI implements ShipAIPlugin {
    private final ShipAPI ship;
    private final ShipAIConfig config = new ShipAIConfig();

    public FighterAI(ShipAPI ship) { this.ship = ship; }

    public ShipAPI getShip() { return ship; }
    public void advance(float amount) {}
    public ShipAIConfig getConfig() { return config; }
}
