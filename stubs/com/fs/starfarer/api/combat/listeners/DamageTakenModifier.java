// Stand-in: com.fs.starfarer.api.combat.listeners.DamageTakenModifier
package com.fs.starfarer.api.combat.listeners;

public interface DamageTakenModifier {
}
