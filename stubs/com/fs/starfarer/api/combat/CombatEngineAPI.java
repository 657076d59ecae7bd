// Stand-in for the game's combat engine (host API): entities, plugins, damage routing and the frame loop.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public class CombatEngineAPI {
    private final List<ShipAPI> ships = new ArrayList<>();
    private final List<DamagingProjectileAPI> projectiles = new ArrayList<>();
    private final List<MissileAPI> missiles = new ArrayList<>();
    private final List<BeamAPI> beams = new ArrayList<>();
    private final List<CombatEntityAPI> asteroids = new ArrayList<>(), others = new ArrayList<>();
    private final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    private final Map<CombatLayeredRenderingPlugin, CombatEntityAPI> layered = new LinkedHashMap<>();
    private final Map<String, Object> customData = new HashMap<>();
    private final Map<Integer, CombatFleetManagerAPI> fleetManagers = new HashMap<>();
    private final ViewportAPI viewport = new ViewportAPI();
    private final BattleCreationContext context = new BattleCreationContext();
    /** Host-set state and what was accepted for drawing (counted, never drawn). */
    public final List<InputEventAPI> events = new ArrayList<>();
    public final Map<Object, String> playerStatus = new LinkedHashMap<>();
    public final List<String> floatingTexts = new ArrayList<>();
    public int particleCount, explosionCount, empArcCount;
    public boolean paused, simulation;
    public float mapWidth = 20000f, mapHeight = 20000f;
    private ShipAPI playerShip;
    private float totalElapsed, totalElapsedWithPaused, lastFrame;

    public List<ShipAPI> getShips() { return ships; }
    public List<DamagingProjectileAPI> getProjectiles() { return projectiles; }
    public List<MissileAPI> getMissiles() { return missiles; }
    public List<BeamAPI> getBeams() { return beams; }
    public List<CombatEntityAPI> getAsteroids() { return asteroids; }
    public Map<String, Object> getCustomData() { return customData; }
    public ViewportAPI getViewport() { return viewport; }
    public BattleCreationContext getContext() { return context; }
    public ShipAPI getPlayerShip() { return playerShip; }
    public void setPlayerShip(ShipAPI ship) { playerShip = ship; }
    public boolean isPaused() { return paused; }
    public boolean isSimulation() { return simulation; }
    public float getMapWidth() { return mapWidth; }
    public float getMapHeight() { return mapHeight; }
    public float getElapsedInLastFrame() { return lastFrame; }
    public float getTotalElapsedTime(boolean includePaused) { return includePaused ? totalElapsedWithPaused : totalElapsed; }
    public CombatFleetManagerAPI getFleetManager(int owner) { return fleetManagers.computeIfAbsent(owner, o -> new CombatFleetManagerAPI(this, o)); }

    public void addPlugin(EveryFrameCombatPlugin plugin) { plugins.add(plugin); plugin.init(this); }
    public void removePlugin(EveryFrameCombatPlugin plugin) { plugins.remove(plugin); }
    public CombatEntityAPI addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) {
        CombatEntityAPI e = new CombatEntityAPI();
        layered.put(plugin, e);
        plugin.init(e);
        return e;
    }
    public int getLayeredPluginCount() { return layered.size(); }
    /** Host: the layered rendering plugins now added, in order. */
    public List<CombatLayeredRenderingPlugin> hostLayeredPlugins() { return new ArrayList<>(layered.keySet()); }

    public void addEntity(CombatEntityAPI e) {
        if (e instanceof ShipAPI s) { if (!ships.contains(s)) ships.add(s); }
        else if (e instanceof DamagingProjectileAPI p) { projectiles.add(p); if (p instanceof MissileAPI m) missiles.add(m); }
        else others.add(e);
    }
    public void removeEntity(CombatEntityAPI e) {
        ships.remove(e); projectiles.remove(e); missiles.remove(e); asteroids.remove(e); others.remove(e);
    }
    public boolean isEntityInPlay(CombatEntityAPI e) {
        return e != null && (ships.contains(e) || projectiles.contains(e) || asteroids.contains(e) || others.contains(e) || layered.containsValue(e));
    }

    /** Makes a projectile (a missile for missile weapons) from the weapon spec with that id. */
    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle, Vector2f shipVelocity) {
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec(weaponId);
        DamageAPI damage = new DamageAPI(spec.damage, spec.damageType);
        float flight = spec.getMaxRange() / Math.max(1f, spec.projectileSpeed);
        ProjectileSpecAPI ps = spec.projectileSpec;
        DamagingProjectileAPI p = spec.getType() == WeaponAPI.WeaponType.MISSILE
                ? new MissileAPI(ps, ship, weapon, damage, flight) : new DamagingProjectileAPI(ps, ship, weapon, damage, flight);
        p.getLocation().set(point);
        p.setFacing(angle);
        double r = Math.toRadians(angle);
        p.getVelocity().set((float) Math.cos(r) * spec.projectileSpeed, (float) Math.sin(r) * spec.projectileSpeed);
        if (shipVelocity != null) Vector2f.add(p.getVelocity(), shipVelocity, p.getVelocity());
        addEntity(p);
        return p;
    }

    /**
     * The playSound flag is ignored, so this stub never plays a hit sound; the game plays one when
     * the flag is true.
     */
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType type, float emp,
            boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound) {
        applyDamage(target, point, damageAmount, type, emp, bypassShields, dealsSoftFlux, source);
    }
    /** Ships take it through their damage pipeline; other entities lose hitpoints (and leave play at zero). */
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType type, float emp,
            boolean bypassShields, boolean dealsSoftFlux, Object source) {
        // The bypassShields, emp and dealsSoftFlux arguments are not passed on. The game skips
        // shields when bypassShields is set and also deals the EMP damage.
        if (target instanceof ShipAPI s) { s.hostApplyDamage(source, point, new DamageAPI(damageAmount, type), false); return; }
        target.setHitpoints(target.getHitpoints() - damageAmount);
        if (target.getHitpoints() <= 0f) removeEntity(target);
    }

    /** Damages every ship in the radius at once (full damage in the core, falling to the minimum at the edge). */
    public DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f loc) {
        explosionCount++;
        DamagingProjectileAPI ex = new DamagingProjectileAPI(new ProjectileSpecAPI("explosion"), source,
                null, new DamageAPI(spec.getMaxDamage(), spec.getDamageType()), spec.getDuration());
        ex.getLocation().set(loc);
        for (ShipAPI s : new ArrayList<>(ships)) {
            CollisionClass cc = s.isFighter() ? spec.getCollisionClassByFighter() : spec.getCollisionClass();
            if (cc == null || cc == CollisionClass.NONE || (source != null && s.getOwner() == source.getOwner()
                    && (cc == CollisionClass.PROJECTILE_NO_FF || cc == CollisionClass.MISSILE_NO_FF))) continue;
            float d = Math.max(0f, Vector2f.sub(s.getLocation(), loc, null).length() - s.getCollisionRadius());
            if (d > spec.getRadius()) continue;
            float t = spec.getRadius() > spec.getCoreRadius() ? Math.max(0f, (d - spec.getCoreRadius()) / (spec.getRadius() - spec.getCoreRadius())) : 0f;
            float amount = spec.getMaxDamage() + (spec.getMinDamage() - spec.getMaxDamage()) * t;
            s.hostApplyDamage(ex, new Vector2f(loc), new DamageAPI(amount, spec.getDamageType()), false);
        }
        return ex;
    }

    /** Damages the target when it is within maxRange of the point. */
    public EmpArcEntityAPI spawnEmpArc(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI empTarget,
            DamageType damageType, float damAmount, float empDamAmount, float maxRange, String impactSoundId,
            float thickness, Color fringe, Color core) {
        empArcCount++;
        Vector2f to = empTarget != null ? empTarget.getLocation() : point;
        // Neither shields nor impactSoundId are considered here, and the EMP amount is lost in
        // applyDamage. In the game, a shield can stop the arc.
        if (empTarget != null && Vector2f.sub(to, point, null).length() <= maxRange + empTarget.getCollisionRadius())
            applyDamage(empTarget, to, damAmount, damageType, empDamAmount, false, false, damageSource);
        return new EmpArcEntityAPI(point, to, thickness, fringe, core);
    }

    public void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration) { explosionCount++; }
    /** Hit particles accepted: copies of their location and velocity. */
    public final List<Vector2f[]> hitParticles = new ArrayList<>();
    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        particleCount++;
        hitParticles.add(new Vector2f[]{new Vector2f(loc), new Vector2f(vel)});
    }
    public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { particleCount++; }
    public void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color) { particleCount++; }
    public void addNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
            float fullBrightnessFraction, float totalDuration, Color color) { particleCount++; }
    public void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
            float flashFrequency, float flashDuration) { floatingTexts.add(text); }
    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff) {
        // Only the title and data are kept, and spriteName and isDebuff are ignored; the game
        // shows them as a status icon.
        playerStatus.put(key, title + ": " + data);
    }
    public ShipAPI createFXDrone(ShipVariantAPI variant) { return new ShipAPI(variant); }

    /**
     * Host hook, one frame: every-frame combat plugins; per ship its own advance and its beams' effects;
     * layered plugins advance (expired ones are dropped); entities move by velocity; projectiles hit or expire.
     */
    public void advance(float amount) {
        totalElapsedWithPaused += amount;
        if (paused) amount = 0f;
        totalElapsed += amount;
        lastFrame = amount;
        for (EveryFrameCombatPlugin p : new ArrayList<>(plugins)) p.advance(amount, events);
        for (ShipAPI s : new ArrayList<>(ships)) {
            s.hostAdvance(amount);
            for (BeamAPI b : new ArrayList<>(beams))
                if (b.getSource() == s && b.getWeapon().getBeamEffect() instanceof BeamEffectPlugin p) p.advance(amount, this, b);
        }
        for (CombatLayeredRenderingPlugin p : new ArrayList<>(layered.keySet())) {
            if (!p.isExpired()) p.advance(amount);
            if (p.isExpired()) { layered.remove(p); p.cleanup(); }
        }
        for (ShipAPI s : ships) { move(s, amount); s.setFacing(s.getFacing() + s.getAngularVelocity() * amount); }
        for (CombatEntityAPI e : asteroids) move(e, amount);
        for (CombatEntityAPI e : others) move(e, amount);
        for (DamagingProjectileAPI p : new ArrayList<>(projectiles)) {
            move(p, amount);
            if (!p.isFading()) hitTest(p);
            if (p.hostAdvance(amount)) removeEntity(p);
        }
    }

    private static void move(CombatEntityAPI e, float amount) {
        e.getLocation().x += e.getVelocity().x * amount;
        e.getLocation().y += e.getVelocity().y * amount;
    }

    private void hitTest(DamagingProjectileAPI p) {
        // Only ships of another owner are tested, as circles by collision radius. In the game,
        // shots can also hit allied ships, missiles and asteroids.
        for (ShipAPI s : ships) {
            if (s == p.getSource() || s.getOwner() == p.getOwner() || s.isHulk()) continue;
            if (Vector2f.sub(s.getLocation(), p.getLocation(), null).length() > s.getCollisionRadius() + p.getCollisionRadius()) continue;
            s.hostApplyDamage(p, new Vector2f(p.getLocation()), p.getDamage(), false);
            p.hostHit();
            ProjectileSpecAPI spec = p.getSpec();
            if (spec.explosionSpec != null) {
                DamagingProjectileAPI ex = spawnDamagingExplosion(spec.explosionSpec, p.getSource(), p.getLocation());
                if (spec.explosionEffect != null) spec.explosionEffect.onExplosion(ex, p);
            }
            return;
        }
    }
}
