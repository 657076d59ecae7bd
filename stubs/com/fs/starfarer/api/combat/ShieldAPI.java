// Stand-in for the game's ship shield (host API): plain class holding type, arc, radius and efficiency.
package com.fs.starfarer.api.combat;

public class ShieldAPI {
    public enum ShieldType { NONE, FRONT, OMNI, PHASE }

    private ShieldType type;
    private float upkeep, fluxPerPointOfDamage, arc, radius;
    private boolean on;

    public ShieldAPI(ShieldType type, float upkeep, float fluxPerPointOfDamage, float arc) {
        this.type = type; this.upkeep = upkeep; this.fluxPerPointOfDamage = fluxPerPointOfDamage; this.arc = arc;
    }

    public float getFluxPerPointOfDamage() { return fluxPerPointOfDamage; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public boolean isOn() { return on && type != ShieldType.NONE && type != ShieldType.PHASE; }
    public void toggleOn() { on = true; }
    public void toggleOff() { on = false; }
}
