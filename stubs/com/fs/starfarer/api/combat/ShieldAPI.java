// Stand-in: com.fs.starfarer.api.combat.ShieldAPI
package com.fs.starfarer.api.combat;

public class ShieldAPI {
}
