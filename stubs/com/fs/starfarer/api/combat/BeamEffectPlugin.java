// Stand-in: com.fs.starfarer.api.combat.BeamEffectPlugin
package com.fs.starfarer.api.combat;

public interface BeamEffectPlugin {
}
