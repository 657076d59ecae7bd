// Stand-in for the game's combat task manager (host API): assignments given to deployed ships.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.CombatFleetManagerAPI.AssignmentInfo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CombatTaskManagerAPI {
    private final List<AssignmentInfo> assignments = new ArrayList<>();
    private final Map<ShipAPI, AssignmentInfo> given = new LinkedHashMap<>();

    /**
     * The useCommandPoint flag is ignored here and in giveAssignment; in the game it spends a
     * command point.
     */
    public AssignmentInfo createAssignment(CombatAssignmentType type, Object target, boolean useCommandPoint) {
        AssignmentInfo a = new AssignmentInfo(type, target);
        assignments.add(a);
        return a;
    }
    public void giveAssignment(DeployedFleetMemberAPI member, AssignmentInfo assignment, boolean useCommandPoint) {
        given.put(member.getShip(), assignment);
    }
    public AssignmentInfo getAssignmentFor(ShipAPI ship) { return given.get(ship); }
}
