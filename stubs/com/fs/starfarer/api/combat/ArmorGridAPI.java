// Stand-in: com.fs.starfarer.api.combat.ArmorGridAPI
package com.fs.starfarer.api.combat;

public class ArmorGridAPI {
}
