// Stand-in: com.fs.starfarer.api.combat.EveryFrameCombatPlugin
package com.fs.starfarer.api.combat;

public interface EveryFrameCombatPlugin {
}
