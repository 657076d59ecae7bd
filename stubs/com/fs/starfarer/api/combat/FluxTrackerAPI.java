// Stand-in for the game's flux tracker (host API): soft/hard flux, dissipation, venting and overloads.
package com.fs.starfarer.api.combat;

public class FluxTrackerAPI {
    private final ShipAPI ship;
    private float currFlux, hardFlux, overloadRemaining;
    private boolean venting;
    public float overloadDuration = 5f;

    public FluxTrackerAPI(ShipAPI ship) { this.ship = ship; }

    public float getMaxFlux() { return ship.getMutableStats().getFluxCapacity().getModifiedValue(); }
    public float getCurrFlux() { return currFlux; }
    public void setCurrFlux(float f) { currFlux = Math.max(0, Math.min(getMaxFlux(), f)); hardFlux = Math.min(hardFlux, currFlux); }
    public float getFluxLevel() { float m = getMaxFlux(); return m > 0 ? currFlux / m : 0f; }

    /** Adds flux; filling the capacity overloads the ship. */
    public void increaseFlux(float amount, boolean hard) {
        if (amount <= 0 || isOverloadedOrVenting()) return;
        currFlux += amount;
        if (hard) hardFlux += amount;
        float max = getMaxFlux();
        if (currFlux >= max) { currFlux = max; hardFlux = Math.min(hardFlux, max); forceOverload(overloadDuration); }
    }
    public void decreaseFlux(float amount) { currFlux = Math.max(0, currFlux - amount); hardFlux = Math.min(hardFlux, currFlux); }

    public void ventFlux() { if (!isOverloadedOrVenting() && currFlux > 0) venting = true; }
    public boolean isVenting() { return venting; }
    public boolean isOverloaded() { return overloadRemaining > 0; }
    public boolean isOverloadedOrVenting() { return venting || isOverloaded(); }
    public void forceOverload(float seconds) { venting = false; overloadRemaining = Math.max(overloadRemaining, seconds); }

    /** Host hook: overload timer, venting (twice the dissipation), else dissipation (hard flux only with shields down). */
    public void hostAdvance(float amount) {
        MutableShipStatsAPI s = ship.getMutableStats();
        float diss = s.getFluxDissipation().getModifiedValue() * amount;
        if (isOverloaded()) {
            overloadRemaining -= amount;
            if (overloadRemaining <= 0) { overloadRemaining = 0; currFlux = hardFlux = 0; }
        } else if (venting) {
            decreaseFlux(diss * 2f * s.getVentRateMult().getModifiedValue());
            if (currFlux <= 0) venting = false;
        } else {
            float soft = currFlux - hardFlux, fromSoft = Math.min(soft, diss);
            boolean shieldOn = ship.getShield() != null && ship.getShield().isOn();
            float fromHard = Math.min(hardFlux, (diss - fromSoft) * (shieldOn ? s.getHardFluxDissipationFraction().getModifiedValue() : 1f));
            currFlux -= fromSoft + fromHard;
            hardFlux -= fromHard;
        }
    }
}
