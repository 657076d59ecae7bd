// Stand-in for the game's fleet assignment entry (host API): what, where, how long, time spent.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Script;

public class FleetAssignmentDataAPI {
    private final FleetAssignment assignment;
    private final SectorEntityToken target;
    private final float maxDurationInDays;
    private final String actionText;
    private final Script onCompletion;
    private float elapsedDays;

    public FleetAssignmentDataAPI(FleetAssignment assignment, SectorEntityToken target, float maxDays, String actionText, Script onCompletion) {
        this.assignment = assignment; this.target = target; this.maxDurationInDays = maxDays;
        this.actionText = actionText; this.onCompletion = onCompletion;
    }

    public FleetAssignment getAssignment() { return assignment; }
    public Script getOnCompletion() { return onCompletion; }

    /** Returns true once the assignment has run its time. */
    boolean advance(float days) { elapsedDays += days; return elapsedDays >= maxDurationInDays; }
}
