// Stand-in: com.fs.starfarer.api.characters.MarketSkillEffect
package com.fs.starfarer.api.characters;

public interface MarketSkillEffect {
}
