// Stand-in for the game's intel item base (host API): advanced by the intel manager until it ends.
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;


public class BaseIntelPlugin implements EveryFrameScript {
    protected boolean ended;

    public boolean isDone() { return ended; }
    public boolean runWhilePaused() { return false; }
    public void advance(float amount) { if (!ended) advanceImpl(amount); }
    protected void advanceImpl(float amount) {}

    public String getName() { return getClass().getSimpleName(); }
}
