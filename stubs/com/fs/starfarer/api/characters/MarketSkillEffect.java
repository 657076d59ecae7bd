// Stand-in for the game's market skill effect (host API), implemented by the mod's administrator skill.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface MarketSkillEffect extends LevelBasedEffect {
    void apply(MarketAPI market, String id, float level);
    void unapply(MarketAPI market, String id);
}
