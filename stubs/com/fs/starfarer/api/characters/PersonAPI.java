// Stand-in: com.fs.starfarer.api.characters.PersonAPI
package com.fs.starfarer.api.characters;

public class PersonAPI {
}
