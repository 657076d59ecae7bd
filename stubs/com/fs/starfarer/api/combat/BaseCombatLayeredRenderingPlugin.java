// Stand-in: com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
package com.fs.starfarer.api.combat;

public abstract class BaseCombatLayeredRenderingPlugin {
}
