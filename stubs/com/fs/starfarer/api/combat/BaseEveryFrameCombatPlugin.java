// Stand-in: com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin
package com.fs.starfarer.api.combat;

public abstract class BaseEveryFrameCombatPlugin {
}
