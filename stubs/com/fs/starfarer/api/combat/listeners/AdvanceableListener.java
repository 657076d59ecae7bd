// Stand-in for the game's per-frame ship listener (host API): advanced by its ship each frame.
package com.fs.starfarer.api.combat.listeners;

public interface AdvanceableListener {
    void advance(float amount);
}
