// Stand-in for the game's mutable stat (host API): a base value plus StatBonus-style modifiers.
package com.fs.starfarer.api.combat;

public class MutableStat extends StatBonus {
    private float base;

    public MutableStat(float base) { this.base = base; }
    public void setBaseValue(float base) { this.base = base; }
    public float getModifiedValue() { return computeEffective(base); }
}
