// Stand-in: com.fs.starfarer.api.combat.listeners.AdvanceableListener
package com.fs.starfarer.api.combat.listeners;

public interface AdvanceableListener {
}
