// Stand-in: com.fs.starfarer.api.combat.CombatEntityAPI
package com.fs.starfarer.api.combat;

public class CombatEntityAPI {
}
