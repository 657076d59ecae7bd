// Stand-in: com.fs.starfarer.api.combat.ShipAPI
package com.fs.starfarer.api.combat;

public class ShipAPI extends CombatEntityAPI {
}
