// Stand-in: com.fs.starfarer.api.combat.CombatTaskManagerAPI
package com.fs.starfarer.api.combat;

public class CombatTaskManagerAPI {
}
