// Stand-in for the game's combat assignment kinds (host API).
package com.fs.starfarer.api.combat;

public enum CombatAssignmentType {
    LIGHT_ESCORT, MEDIUM_ESCORT, HEAVY_ESCORT, DEFEND, CAPTURE, RALLY_TASK_FORCE, SEARCH_AND_DESTROY, RETREAT
}
