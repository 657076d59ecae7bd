// Stand-in: com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier
package com.fs.starfarer.api.combat.listeners;

public interface WeaponBaseRangeModifier {
}
