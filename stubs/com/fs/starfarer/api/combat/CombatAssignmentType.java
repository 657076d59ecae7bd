// Stand-in: com.fs.starfarer.api.combat.CombatAssignmentType
package com.fs.starfarer.api.combat;

public enum CombatAssignmentType {
}
