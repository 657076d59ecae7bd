// Stand-in: com.fs.starfarer.api.combat.DamageType
package com.fs.starfarer.api.combat;

public enum DamageType {
}
