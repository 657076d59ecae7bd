// Stand-in: com.fs.starfarer.api.impl.combat.BaseShipSystemScript
package com.fs.starfarer.api.impl.combat;

public abstract class BaseShipSystemScript {
}
