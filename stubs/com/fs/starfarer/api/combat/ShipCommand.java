// Stand-in for the game's ship commands (host API).
package com.fs.starfarer.api.combat;

public enum ShipCommand {
    ACCELERATE, ACCELERATE_BACKWARDS, DECELERATE, TURN_LEFT, TURN_RIGHT, STRAFE_LEFT, STRAFE_RIGHT,
    FIRE, USE_SYSTEM, TOGGLE_SHIELD_OR_PHASE_CLOAK, VENT_FLUX, HOLD_FIRE, SELECT_GROUP, TOGGLE_AUTOFIRE
}
