// Stand-in: com.fs.starfarer.api.combat.ShipHullSpecAPI
package com.fs.starfarer.api.combat;

public class ShipHullSpecAPI {
}
