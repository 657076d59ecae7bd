// Stand-in: com.fs.starfarer.api.combat.WeaponAPI
package com.fs.starfarer.api.combat;

public class WeaponAPI {
}
