// Stand-in for the game's beam effect hook (host API).
package com.fs.starfarer.api.combat;

public interface BeamEffectPlugin {
    void advance(float amount, CombatEngineAPI engine, BeamAPI beam);
}
