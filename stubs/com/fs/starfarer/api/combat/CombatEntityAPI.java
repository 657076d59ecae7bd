// Stand-in for the game's combat entity (host API): plain class holding position, motion, hitpoints and collision data.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.util.HashMap;
import java.util.Map;

public class CombatEntityAPI {
    protected final Vector2f location = new Vector2f(), velocity = new Vector2f();
    protected float facing, angularVelocity, collisionRadius = 10f, mass = 100f, hitpoints = 100f, maxHitpoints = 100f;
    protected int owner = 100;
    protected CollisionClass collisionClass = CollisionClass.NONE;
    protected ShieldAPI shield;
    protected final Map<String, Object> customData = new HashMap<>();

    public Vector2f getLocation() { return location; }
    public Vector2f getVelocity() { return velocity; }
    public float getFacing() { return facing; }
    public void setFacing(float facing) { this.facing = facing; }
    public float getAngularVelocity() { return angularVelocity; }
    public void setAngularVelocity(float v) { angularVelocity = v; }
    public float getCollisionRadius() { return collisionRadius; }
    public void setCollisionRadius(float r) { collisionRadius = r; }
    public float getMass() { return mass; }
    public void setMass(float mass) { this.mass = mass; }
    public float getHitpoints() { return hitpoints; }
    public void setHitpoints(float hp) { hitpoints = hp; }
    public float getMaxHitpoints() { return maxHitpoints; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public void setCollisionClass(CollisionClass c) { collisionClass = c; }
    public ShieldAPI getShield() { return shield; }
    public Map<String, Object> getCustomData() { return customData; }
    public void setCustomData(String key, Object data) { customData.put(key, data); }
    public void removeCustomData(String key) { customData.remove(key); }
}
