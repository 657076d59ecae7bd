// Stand-in for the game's missile (host API): a projectile flown from a missile spec.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public class MissileAPI extends DamagingProjectileAPI {
    public MissileAPI(ProjectileSpecAPI spec, ShipAPI source, WeaponAPI weapon, DamageAPI damage, float flightTime) {
        super(spec, source, weapon, damage, flightTime);
    }
}
