// Stand-in: com.fs.starfarer.api.combat.listeners.DamageListener
package com.fs.starfarer.api.combat.listeners;

public interface DamageListener {
}
