// Stand-in: com.fs.starfarer.api.combat.ProximityExplosionEffect
package com.fs.starfarer.api.combat;

public interface ProximityExplosionEffect {
}
