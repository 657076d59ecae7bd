// Stand-in for the game's damage result (host API): plain class holding what one hit did.
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.DamageType;

public class ApplyDamageResultAPI {
    public float damageToShields, totalDamageToArmor, damageToHull;
    public DamageType type;

    public float getDamageToHull() { return damageToHull; }
    public DamageType getType() { return type; }
}
