// Stand-in: com.fs.starfarer.api.combat.ShipSystemAPI
package com.fs.starfarer.api.combat;

public class ShipSystemAPI {
}
