// Stand-in for the game's damaging explosion spec (host API): radii, damage falloff, collision classes.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import java.awt.Color;

public class DamagingExplosionSpec {
    private float duration, radius, coreRadius, maxDamage, minDamage;
    private CollisionClass collisionClass, collisionClassByFighter;
    private float particleSizeMin, particleSizeRange, particleDuration;
    private int particleCount;
    private Color particleColor, explosionColor;
    private DamageType damageType = DamageType.ENERGY;
    private boolean useDetailedExplosion, showGraphic = true;
    private String soundSetId;

    public DamagingExplosionSpec(float duration, float radius, float coreRadius, float maxDamage, float minDamage,
            CollisionClass collisionClass, CollisionClass collisionClassByFighter, float particleSizeMin,
            float particleSizeRange, float particleDuration, int particleCount, Color particleColor, Color explosionColor) {
        this.duration = duration; this.radius = radius; this.coreRadius = coreRadius;
        this.maxDamage = maxDamage; this.minDamage = minDamage;
        this.collisionClass = collisionClass; this.collisionClassByFighter = collisionClassByFighter;
        this.particleSizeMin = particleSizeMin; this.particleSizeRange = particleSizeRange;
        this.particleDuration = particleDuration; this.particleCount = particleCount;
        this.particleColor = particleColor; this.explosionColor = explosionColor;
    }

    public float getDuration() { return duration; }
    public float getRadius() { return radius; }
    public float getCoreRadius() { return coreRadius; }
    public float getMaxDamage() { return maxDamage; }
    public float getMinDamage() { return minDamage; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public CollisionClass getCollisionClassByFighter() { return collisionClassByFighter; }
    public DamageType getDamageType() { return damageType; }
    public void setDamageType(DamageType damageType) { this.damageType = damageType; }
    /**
     * These three setters only store their value and nothing here reads it back, unlike the game,
     * where they shape the explosion's look and sound.
     */
    public void setUseDetailedExplosion(boolean useDetailedExplosion) { this.useDetailedExplosion = useDetailedExplosion; }
    public void setShowGraphic(boolean showGraphic) { this.showGraphic = showGraphic; }
    public void setSoundSetId(String soundSetId) { this.soundSetId = soundSetId; }
}
