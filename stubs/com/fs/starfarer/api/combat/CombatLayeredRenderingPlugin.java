// Stand-in for the game's layered combat rendering hook (host API).
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface CombatLayeredRenderingPlugin {
    void init(CombatEntityAPI entity);
    void cleanup();
    boolean isExpired();
    void advance(float amount);
    EnumSet<CombatEngineLayers> getActiveLayers();
    float getRenderRadius();
    void render(CombatEngineLayers layer, ViewportAPI viewport);
}
