// Stand-in for the game's ship shield (host API): plain class holding type, arc, radius and efficiency.
package com.fs.starfarer.api.combat;

public class ShieldAPI {
    public enum ShieldType { NONE, FRONT, OMNI, PHASE }

    private ShieldType type;
    private float upkeep, fluxPerPointOfDamage, arc, radius, facing;
    private boolean on;

    public ShieldAPI(ShieldType type, float upkeep, float fluxPerPointOfDamage, float arc) {
        this.type = type; this.upkeep = upkeep; this.fluxPerPointOfDamage = fluxPerPointOfDamage; this.arc = arc;
    }

    public ShieldType getType() { return type; }
    public float getFluxPerPointOfDamage() { return fluxPerPointOfDamage; }
    public float getArc() { return arc; }
    public void setArc(float arc) { this.arc = arc; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getFacing() { return facing; }
    public void setFacing(float facing) { this.facing = facing; }
    public boolean isOn() { return on && type != ShieldType.NONE && type != ShieldType.PHASE; }
    public void toggleOn() { on = true; }
    public void toggleOff() { on = false; }
}
