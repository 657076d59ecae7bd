// Stand-in: com.fs.starfarer.api.combat.ShipEngineControllerAPI
package com.fs.starfarer.api.combat;

public class ShipEngineControllerAPI {
}
