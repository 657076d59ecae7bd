// Stand-in for the game's ship AI plugin (host API): interface the host drives each frame.
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
    default void advance(float amount) {}
    ShipAIConfig getConfig();
}
