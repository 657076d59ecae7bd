// Stand-in for the game's damage types (host API), with their multipliers against shields, armor and hull.
package com.fs.starfarer.api.combat;

public enum DamageType {
    KINETIC(2f, 0.5f, 1f), HIGH_EXPLOSIVE(0.5f, 2f, 1f), FRAGMENTATION(0.25f, 0.25f, 1f), ENERGY(1f, 1f, 1f), OTHER(1f, 1f, 1f);

    public final float shieldMult, armorMult, hullMult;
    DamageType(float shieldMult, float armorMult, float hullMult) { this.shieldMult = shieldMult; this.armorMult = armorMult; this.hullMult = hullMult; }
}
