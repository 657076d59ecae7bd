// Stand-in: com.fs.starfarer.api.combat.MissileAPI
package com.fs.starfarer.api.combat;

public class MissileAPI extends DamagingProjectileAPI {
}
