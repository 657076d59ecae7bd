// Stand-in for the game's level-based skill effect (host API), implemented by the mod's skills.
package com.fs.starfarer.api.characters;

public interface LevelBasedEffect {
    enum ScopeDescription { GOVERNED_OUTPOST }

    String getEffectDescription(float level);
    String getEffectPerLevelDescription();
    ScopeDescription getScopeDescription();
}
