// Stand-in for the game's damage (host API): plain class holding amount, type and a damage modifier.
package com.fs.starfarer.api.combat;

public class DamageAPI {
    private float damage;
    private DamageType type;
    private final MutableStat modifier = new MutableStat(1f);

    public DamageAPI(float damage, DamageType type) { this.damage = damage; this.type = type; }

    public float getDamage() { return damage; }
    public void setDamage(float damage) { this.damage = damage; }
    public DamageType getType() { return type; }
    public MutableStat getModifier() { return modifier; }
}
