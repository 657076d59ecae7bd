// Stand-in for the game's weapon base range modifier listener (host API).
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public interface WeaponBaseRangeModifier {
    float getWeaponBaseRangePercentMod(ShipAPI ship, WeaponAPI weapon);
    float getWeaponBaseRangeMultMod(ShipAPI ship, WeaponAPI weapon);
    float getWeaponBaseRangeFlatMod(ShipAPI ship, WeaponAPI weapon);
}
