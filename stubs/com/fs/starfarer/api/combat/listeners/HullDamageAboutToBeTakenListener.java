// Stand-in: com.fs.starfarer.api.combat.listeners.HullDamageAboutToBeTakenListener
package com.fs.starfarer.api.combat.listeners;

public interface HullDamageAboutToBeTakenListener {
}
