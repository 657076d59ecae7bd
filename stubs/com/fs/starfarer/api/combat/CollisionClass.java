// Stand-in: com.fs.starfarer.api.combat.CollisionClass
package com.fs.starfarer.api.combat;

public enum CollisionClass {
}
