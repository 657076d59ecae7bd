// Stand-in for the game's projectile (host API): an entity with source, weapon, damage and a flight time.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public class DamagingProjectileAPI extends CombatEntityAPI {
    private final ProjectileSpecAPI spec;
    private final ShipAPI source;
    private final WeaponAPI weapon;
    private final DamageAPI damage;
    private final float flightTime;
    private float elapsed;
    private boolean didDamage, expired;
    private Object ai;

    /** flightTime: seconds before the projectile starts fading (range / speed). */
    public DamagingProjectileAPI(ProjectileSpecAPI spec, ShipAPI source, WeaponAPI weapon, DamageAPI damage, float flightTime) {
        this.spec = spec; this.source = source; this.weapon = weapon; this.damage = damage; this.flightTime = flightTime;
        if (source != null) setOwner(source.getOwner());
        setCollisionRadius(spec.collisionRadius);
        if (spec.proximityFuse) ai = new ProximityFuseAIAPI(this);
    }

    public ProjectileSpecAPI getSpec() { return spec; }
    public String getProjectileSpecId() { return spec.getId(); }
    public ShipAPI getSource() { return source; }
    public WeaponAPI getWeapon() { return weapon; }
    public DamageAPI getDamage() { return damage; }
    public float getDamageAmount() { return damage.getDamage(); }
    public void setDamageAmount(float amount) { damage.setDamage(amount); }
    public float getElapsed() { return elapsed; }
    public boolean isFading() { return elapsed > flightTime; }
    public boolean isExpired() { return expired; }
    public boolean didDamage() { return didDamage; }
    public Object getAI() { return ai; }

    /** Host hook: ages the projectile; true once it is gone (faded out or hit something). */
    public boolean hostAdvance(float amount) {
        elapsed += amount;
        if (elapsed > flightTime + spec.fadeTime) expired = true;
        return expired;
    }

    /** Host hook: marks a hit (the engine has applied the damage). */
    public void hostHit() { didDamage = true; expired = true; }
}
