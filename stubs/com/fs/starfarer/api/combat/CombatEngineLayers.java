// Stand-in: com.fs.starfarer.api.combat.CombatEngineLayers
package com.fs.starfarer.api.combat;

public enum CombatEngineLayers {
}
