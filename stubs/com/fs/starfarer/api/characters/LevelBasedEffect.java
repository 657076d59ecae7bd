// Stand-in: com.fs.starfarer.api.characters.LevelBasedEffect
package com.fs.starfarer.api.characters;

public interface LevelBasedEffect {
}
