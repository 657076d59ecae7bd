// Stand-in: com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin
package com.fs.starfarer.api.combat;

public interface CombatLayeredRenderingPlugin {
}
