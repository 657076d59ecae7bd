// Stand-in for the game's damage result (host API): plain class holding what one hit did.
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.DamageType;

public class ApplyDamageResultAPI {
    public float damageToShields, totalDamageToArmor, damageToHull, empDamage;
    public DamageType type;

    public float getDamageToShields() { return damageToShields; }
    public float getTotalDamageToArmor() { return totalDamageToArmor; }
    public float getDamageToHull() { return damageToHull; }
    public float getEmpDamage() { return empDamage; }
    public DamageType getType() { return type; }
}
