// Stand-in: com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin
package com.fs.starfarer.api.combat;

public interface EveryFrameWeaponEffectPlugin {
}
