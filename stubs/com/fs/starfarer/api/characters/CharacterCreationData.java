// Stand-in: com.fs.starfarer.api.characters.CharacterCreationData
package com.fs.starfarer.api.characters;

public class CharacterCreationData {
}
