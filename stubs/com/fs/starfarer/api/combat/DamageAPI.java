// Stand-in: com.fs.starfarer.api.combat.DamageAPI
package com.fs.starfarer.api.combat;

public class DamageAPI {
}
