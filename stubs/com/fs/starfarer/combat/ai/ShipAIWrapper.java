// Stand-in for the game's built-in ship AI (host internals): keeps its config, does nothing.
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;

public class ShipAIWrapper implements ShipAIPlugin {
    private final ShipAIConfig config;

    public ShipAIWrapper(ShipAPI ship, ShipAIConfig config) { this.config = config != null ? config : new ShipAIConfig(); }

    /**
     * Empty here, so this AI never steers the ship or fires its weapons, unlike the game's ship
     * AI; only the config is kept.
     */
    public void advance(float amount) {}
    public ShipAIConfig getConfig() { return config; }
}
