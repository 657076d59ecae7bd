// Stand-in: com.fs.starfarer.api.combat.CombatFleetManagerAPI
package com.fs.starfarer.api.combat;

public class CombatFleetManagerAPI {
}
