// Stand-in for the game's per-weapon every-frame effect hook (host API).
package com.fs.starfarer.api.combat;

public interface EveryFrameWeaponEffectPlugin {
    void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon);
}
