// Stand-in for the game's weapon spec (host API): ids, tags, ranges, ammo, firing timings, offsets, effects.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSpecAPI {
    private final String id;
    public String name;
    public WeaponType type = WeaponType.BALLISTIC;
    public WeaponSize size = WeaponSize.SMALL;
    public final Set<String> tags = new HashSet<>();
    public final EnumSet<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
    public DamageType damageType = DamageType.KINETIC;
    /** Damage per shot (per second for beams). */
    public float damage = 100f, maxRange = 600f, projectileSpeed = 800f, fluxCostToFire = 100f;
    /** maxAmmo <= 0: no ammo. ammoPerSecond: reload rate, reloadSize: ammo added per reload. */
    public int maxAmmo, burstSize = 1, reloadSize = 1;
    public float ammoPerSecond, chargeupTime, cooldown = 1f, burstDuration, chargedownTime = 0.2f;
    public int numFrames = 1;
    public float frameRate;
    public Color glowColor = Color.WHITE;
    public final List<Float> turretAngleOffsets = new ArrayList<>(List.of(0f)), hardpointAngleOffsets = new ArrayList<>(List.of(0f));
    public final List<Vector2f> turretFireOffsets = new ArrayList<>(List.of(new Vector2f(10f, 0f))),
            hardpointFireOffsets = new ArrayList<>(List.of(new Vector2f(15f, 0f)));
    public ProjectileSpecAPI projectileSpec;
    /** Effects: classes made once per weapon (no-arg constructor); hooks that name the same class share one instance. */
    public Class<?> everyFrameEffectClass, onFireEffectClass, beamEffectClass;

    public WeaponSpecAPI(String id) { this.id = id; this.name = id; projectileSpec = new ProjectileSpecAPI(id + "_shot"); }

    public String getWeaponId() { return id; }
    public WeaponType getType() { return type; }
    public WeaponSize getSize() { return size; }
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    public EnumSet<AIHints> getAIHints() { return aiHints; }
    public float getMaxRange() { return maxRange; }
    public int getMaxAmmo() { return maxAmmo; }
    public int getBurstSize() { return burstSize; }
    public float getBurstDuration() { return burstDuration; }
    public Color getGlowColor() { return glowColor; }
    public List<Float> getTurretAngleOffsets() { return turretAngleOffsets; }
    public List<Float> getHardpointAngleOffsets() { return hardpointAngleOffsets; }
    public List<Vector2f> getTurretFireOffsets() { return turretFireOffsets; }
    public List<Vector2f> getHardpointFireOffsets() { return hardpointFireOffsets; }
    /** The image paths of its turret and hardpoint looks (the host's weapon sprites use this path). */
    public String getTurretSpriteName() { return "weapon/" + id; }
    public String getHardpointSpriteName() { return "weapon/" + id; }

    /** The effects of one weapon: every-frame, on-fire and beam (null where none is named). */
    public Object[] createEffects() {
        Class<?>[] classes = {everyFrameEffectClass, onFireEffectClass, beamEffectClass};
        Map<Class<?>, Object> made = new HashMap<>();
        Object[] effects = new Object[3];
        for (int i = 0; i < 3; i++) {
            if (classes[i] == null) continue;
            try {
                if (!made.containsKey(classes[i])) made.put(classes[i], classes[i].getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create weapon effect " + classes[i].getName(), e);
            }
            effects[i] = made.get(classes[i]);
        }
        return effects;
    }
}
