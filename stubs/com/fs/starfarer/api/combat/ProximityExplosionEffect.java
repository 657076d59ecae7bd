// Stand-in for the game's proximity-fuse explosion hook (host API).
package com.fs.starfarer.api.combat;

public interface ProximityExplosionEffect {
    void onExplosion(DamagingProjectileAPI explosion, DamagingProjectileAPI originalProjectile);
}
