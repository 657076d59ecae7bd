// Stand-in for the game's fleet member kind (host API).
package com.fs.starfarer.api.fleet;

/**
 * Only SHIP in this stub; the game's enum also has FIGHTER_WING.
 */
public enum FleetMemberType { SHIP }
