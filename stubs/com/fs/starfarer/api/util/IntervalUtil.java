// Stand-in for the game's interval timer (host API): fires once per random interval in [min, max].
package com.fs.starfarer.api.util;

public class IntervalUtil {
    private final float min, max;
    private float interval, elapsed;
    private boolean fired;

    public IntervalUtil(float minInterval, float maxInterval) {
        min = minInterval;
        max = maxInterval;
        interval = next();
    }

    private float next() { return min + (max - min) * Misc.random.nextFloat(); }

    public void advance(float amount) {
        fired = false;
        elapsed += amount;
        if (elapsed >= interval) {
            elapsed -= interval;
            fired = true;
            interval = next();
        }
    }

    public boolean intervalElapsed() { return fired; }
    public float getElapsed() { return elapsed; }
    public void setElapsed(float elapsed) { this.elapsed = elapsed; }
    public float getIntervalDuration() { return interval; }
}
