// Stand-in for the game's built-in ship AI (host internals): keeps its ship and config, does nothing.
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;

public class ShipAIWrapper implements ShipAIPlugin {
    private final ShipAPI ship;
    private final ShipAIConfig config;

    public ShipAIWrapper(ShipAPI ship, ShipAIConfig config) { this.ship = ship; this.config = config != null ? config : new ShipAIConfig(); }

    public ShipAPI getShip() { return ship; }
    public void advance(float amount) {}
    public ShipAIConfig getConfig() { return config; }
}
