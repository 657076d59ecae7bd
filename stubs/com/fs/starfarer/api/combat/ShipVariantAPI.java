// Stand-in: com.fs.starfarer.api.combat.ShipVariantAPI
package com.fs.starfarer.api.combat;

public class ShipVariantAPI {
}
