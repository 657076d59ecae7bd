// Stand-in: com.fs.starfarer.api.combat.WeaponGroupAPI
package com.fs.starfarer.api.combat;

public class WeaponGroupAPI {
}
