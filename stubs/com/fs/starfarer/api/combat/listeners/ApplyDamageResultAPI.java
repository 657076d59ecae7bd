// Stand-in: com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI
package com.fs.starfarer.api.combat.listeners;

public class ApplyDamageResultAPI {
}
