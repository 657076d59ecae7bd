// Stand-in for the game's layered rendering plugin base class (host API): entity and layer kept.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public class BaseCombatLayeredRenderingPlugin implements CombatLayeredRenderingPlugin {
    protected CombatEntityAPI entity;
    protected CombatEngineLayers layer = CombatEngineLayers.ABOVE_SHIPS_LAYER;

    public BaseCombatLayeredRenderingPlugin() {}
    public BaseCombatLayeredRenderingPlugin(CombatEngineLayers layer) { this.layer = layer; }

    public void init(CombatEntityAPI entity) { this.entity = entity; }
    public void cleanup() {}
    public boolean isExpired() { return false; }
    public void advance(float amount) {}
    public EnumSet<CombatEngineLayers> getActiveLayers() { return EnumSet.of(layer); }
    public float getRenderRadius() { return 100f; }
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {}
}
