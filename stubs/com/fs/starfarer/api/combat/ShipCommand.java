// Stand-in: com.fs.starfarer.api.combat.ShipCommand
package com.fs.starfarer.api.combat;

public enum ShipCommand {
}
