// Stand-in for the game's campaign clock (host API): game time, 10 seconds of play a day.
package com.fs.starfarer.api.campaign;

public class CampaignClockAPI {
    public static final float SECONDS_PER_DAY = 10f;
    private static final long TICKS_PER_DAY = 86_400_000L;
    private long timestamp;

    public long getTimestamp() { return timestamp; }
    public float convertToDays(float seconds) { return seconds / SECONDS_PER_DAY; }
    public float getElapsedDaysSince(long ts) { return (timestamp - ts) / (float) TICKS_PER_DAY; }
    /** Host: moves time on by the given days. */
    public void advanceDays(float days) { timestamp += (long) (days * TICKS_PER_DAY); }
}
