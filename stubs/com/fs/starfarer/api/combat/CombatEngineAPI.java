// Stand-in: com.fs.starfarer.api.combat.CombatEngineAPI
package com.fs.starfarer.api.combat;

public class CombatEngineAPI {
}
