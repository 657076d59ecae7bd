// Stand-in: com.fs.starfarer.api.combat.DamagingProjectileAPI
package com.fs.starfarer.api.combat;

public class DamagingProjectileAPI extends CombatEntityAPI {
}
