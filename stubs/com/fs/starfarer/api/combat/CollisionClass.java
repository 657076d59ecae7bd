// Stand-in for the game's collision classes (host API).
package com.fs.starfarer.api.combat;

public enum CollisionClass { NONE, SHIP, ASTEROID, FIGHTER, PROJECTILE_FF, PROJECTILE_NO_FF, PROJECTILE_FIGHTER, MISSILE_FF, MISSILE_NO_FF, RAY, RAY_FIGHTER, HITS_SHIPS_AND_ASTEROIDS, GAS_CLOUD }
