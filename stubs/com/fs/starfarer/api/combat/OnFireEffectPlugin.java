// Stand-in: com.fs.starfarer.api.combat.OnFireEffectPlugin
package com.fs.starfarer.api.combat;

public interface OnFireEffectPlugin {
}
