// Stand-in: com.fs.starfarer.api.combat.listeners.DamageDealtModifier
package com.fs.starfarer.api.combat.listeners;

public interface DamageDealtModifier {
}
