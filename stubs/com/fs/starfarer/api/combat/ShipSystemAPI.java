// Stand-in for the game's ship system (host API): spec data, state machine with effect level, ammo, stats script and AI.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class ShipSystemAPI {
    public enum SystemState { IDLE, IN, ACTIVE, OUT, COOLDOWN }

    private final String id;
    private final ShipSystemStatsScript script;
    private final ShipSystemAIScript ai;
    private ShipAPI ship;
    private boolean aiInit, usable = true;
    // spec data (host sets): durations in seconds; chargeActiveDur < 0 means stay on until toggled off
    public String displayName, iconSprite = "";
    public float chargeUpDur, chargeActiveDur = 1f, chargeDownDur, cooldownDur, ammoPerSecond;
    public int maxAmmo = -1;
    public boolean toggle, runScriptWhileIdle;

    private SystemState state = SystemState.IDLE;
    private float effectLevel, elapsed, cooldownRemaining, ammoRegen;
    private int ammo;

    /** One instance per ship: the script and AI passed here serve only this ship. */
    public ShipSystemAPI(String id, ShipSystemStatsScript script, ShipSystemAIScript ai) {
        this.id = id; this.script = script; this.ai = ai; this.displayName = id;
    }

    void attach(ShipAPI ship) { this.ship = ship; ammo = maxAmmo; }

    public String getId() { return id; }
    public SystemState getState() { return state; }
    public boolean isActive() { return state == SystemState.IN || state == SystemState.ACTIVE || state == SystemState.OUT; }
    public boolean isOn() { return isActive(); }
    public boolean isCoolingDown() { return state == SystemState.COOLDOWN; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public float getChargeUpDur() { return chargeUpDur; }
    public float getChargeActiveDur() { return chargeActiveDur; }
    public float getChargeDownDur() { return chargeDownDur; }
    public int getAmmo() { return ammo; }
    public boolean isOutOfAmmo() { return maxAmmo >= 0 && ammo <= 0; }
    public boolean canBeActivated() { return state == SystemState.IDLE && usable && !isOutOfAmmo(); }

    /** Turns the system on (or off again when it is a toggle that is on). */
    public void activate() {
        if (canBeActivated()) {
            if (maxAmmo >= 0) ammo--;
            setState(SystemState.IN);
        } else if (toggle && (state == SystemState.IN || state == SystemState.ACTIVE)) deactivate();
    }
    public void deactivate() { if (state == SystemState.IN || state == SystemState.ACTIVE) setState(SystemState.OUT); }
    /**
     * The progress argument is ignored here and the new state always starts from zero elapsed
     * time, unlike the game's forceState, which starts the state part-way through by that
     * fraction.
     */
    public void forceState(SystemState s, float progress) { setState(s); }
    private void setState(SystemState s) { state = s; elapsed = 0; }

    /** Host hook: one frame of the state machine, the stats script, the player's status lines and the AI. */
    public void hostAdvance(float amount) {
        if (ship == null) return;
        if (maxAmmo >= 0 && ammo < maxAmmo && ammoPerSecond > 0 && (ammoRegen += ammoPerSecond * amount) >= 1f) { ammo++; ammoRegen -= 1f; }
        elapsed += amount;
        boolean turnedOff = false;
        switch (state) {
            case IN -> {
                effectLevel = chargeUpDur > 0 ? Math.min(1f, elapsed / chargeUpDur) : 1f;
                if (elapsed >= chargeUpDur) { setState(SystemState.ACTIVE); effectLevel = 1f; }
            }
            case ACTIVE -> {
                effectLevel = 1f;
                if (chargeActiveDur >= 0 && elapsed >= chargeActiveDur) setState(SystemState.OUT);
            }
            case OUT -> {
                effectLevel = chargeDownDur > 0 ? Math.max(0f, 1f - elapsed / chargeDownDur) : 0f;
                if (elapsed >= chargeDownDur) { effectLevel = 0; cooldownRemaining = cooldownDur; setState(SystemState.COOLDOWN); turnedOff = true; }
            }
            case COOLDOWN -> {
                cooldownRemaining -= amount;
                if (cooldownRemaining <= 0) { cooldownRemaining = 0; setState(SystemState.IDLE); }
            }
            case IDLE -> { }
        }
        if (script != null) {
            MutableShipStatsAPI stats = ship.getMutableStats();
            String key = ship.getId() + "_" + id;
            if (turnedOff) script.unapply(stats, key);
            if (isActive() || (runScriptWhileIdle && !turnedOff)) script.apply(stats, key, ShipSystemStatsScript.State.valueOf(state.name()), effectLevel);
            if (state == SystemState.IDLE) usable = script.isUsable(this, ship);
            CombatEngineAPI engine = Global.getCombatEngine();
            if (isActive() && engine != null && engine.getPlayerShip() == ship) {
                ShipSystemStatsScript.StatusData d;
                for (int i = 0; (d = script.getStatusData(i, ShipSystemStatsScript.State.valueOf(state.name()), effectLevel)) != null; i++)
                    engine.maintainStatusForPlayerShip(key + i, iconSprite, displayName, d.text, d.isDebuff);
            }
        }
        if (ai != null) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (!aiInit) { ai.init(ship, this, ship.getAIFlags(), engine); aiInit = true; }
            ai.advance(amount, null, null, ship.getShipTarget());
        }
    }
}
