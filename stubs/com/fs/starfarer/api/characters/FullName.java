// Stand-in: com.fs.starfarer.api.characters.FullName
package com.fs.starfarer.api.characters;

public class FullName {
}
