// Stand-in for the game's every-frame campaign script (host API).
package com.fs.starfarer.api;

public interface EveryFrameScript {
    boolean isDone();
    boolean runWhilePaused();
    void advance(float amount);
}
