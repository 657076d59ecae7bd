// Stand-in for the game's fleet member repair tracker (host API): combat readiness; a new member starts below its maximum.
package com.fs.starfarer.api.fleet;

public class RepairTrackerAPI {
    private float cr = 0.5f;

    public float getCR() { return cr; }
    public void setCR(float cr) { this.cr = Math.max(0f, Math.min(1f, cr)); }
    /**
     * Always 0.7 in this stub; the game works out the maximum from each ship's stats.
     */
    public float getMaxCR() { return 0.7f; }
}
