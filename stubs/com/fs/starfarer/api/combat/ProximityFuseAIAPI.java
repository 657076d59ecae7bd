// Stand-in for the game's proximity-fuse projectile AI (host API): keeps the projectile's damage.
package com.fs.starfarer.api.combat;

public class ProximityFuseAIAPI {
    private final DamagingProjectileAPI proj;
    private float damage;

    public ProximityFuseAIAPI(DamagingProjectileAPI proj) { this.proj = proj; updateDamage(); }
    public void updateDamage() { damage = proj.getDamageAmount(); }
    public float getDamage() { return damage; }
}
