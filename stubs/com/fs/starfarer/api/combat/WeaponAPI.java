// Stand-in for the game's weapon on a ship (host API): spec, slot, sprites, animation, ammo and firing cycle.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class WeaponAPI {
    public enum WeaponType { BALLISTIC, ENERGY, MISSILE, COMPOSITE, HYBRID, SYNERGY, UNIVERSAL, BUILT_IN, DECORATIVE, SYSTEM, STATION_MODULE, LAUNCH_BAY }
    public enum WeaponSize { SMALL, MEDIUM, LARGE }
    public enum AIHints { PD, PD_ONLY, PD_ALSO, STRIKE, ANTI_FTR, DO_NOT_AIM, USE_VS_FRIGATES, HEATSEEKER, GUIDED_POOR, SYSTEM }

    private final ShipAPI ship;
    private final WeaponSlotAPI slot;
    private final WeaponSpecAPI spec;
    private final Object effect, onFireEffect, beamEffect;
    private final DamageAPI damage;
    private final SpriteAPI sprite, barrelSprite, underSprite, glowSprite;
    private final AnimationAPI animation;
    private final List<MissileRenderDataAPI> missileRenderData;
    private final Vector2f location = new Vector2f();
    private float currAngle, lastShipFacing, chargeLevel, cooldownRemaining, burstTimer, reloadProgress;
    private int ammo, burstLeft, barrel, state; // state: 0 idle, 1 charging, 2 burst, 3 cooldown
    private boolean forceFire, forceNoFire, suspendTurning, disabled, permanentlyDisabled, trigger;
    private BeamAPI beam;
    private boolean beamFadedOut;
    private AutofireAIPlugin autofireAI;

    public WeaponAPI(ShipAPI ship, WeaponSlotAPI slot, WeaponSpecAPI spec) {
        this.ship = ship; this.slot = slot; this.spec = spec;
        Object[] effects = spec.createEffects();
        effect = effects[0]; onFireEffect = effects[1]; beamEffect = effects[2];
        damage = new DamageAPI(spec.damage, spec.damageType);
        String p = "weapon/" + spec.getWeaponId();
        sprite = new SpriteAPI(p); barrelSprite = new SpriteAPI(p + "_barrel");
        underSprite = new SpriteAPI(p + "_under"); glowSprite = new SpriteAPI(p + "_glow");
        animation = new AnimationAPI(spec.numFrames, spec.frameRate);
        missileRenderData = spec.getType() == WeaponType.MISSILE ? new ArrayList<>() : null;
        if (missileRenderData != null) for (int i = 0; i < fireOffsets().size(); i++) missileRenderData.add(new MissileRenderDataAPI(new SpriteAPI(p + "_missile")));
        ammo = spec.maxAmmo;
        lastShipFacing = ship.getFacing();
        currAngle = lastShipFacing + slot.getAngle();
        // the host asks the loaded mods' plugins for an autofire AI, as the game does
        if (Global.getSettings() != null) for (com.fs.starfarer.api.BaseModPlugin m : Global.getSettings().modPlugins) {
            com.fs.starfarer.api.PluginPick<AutofireAIPlugin> pick = m.pickWeaponAutofireAI(this);
            if (pick != null) { autofireAI = pick.plugin; break; }
        }
    }

    public ShipAPI getShip() { return ship; }
    public WeaponSlotAPI getSlot() { return slot; }
    public WeaponSpecAPI getSpec() { return spec; }
    public String getId() { return spec.getWeaponId(); }
    public WeaponType getType() { return spec.getType(); }
    public WeaponSize getSize() { return spec.getSize(); }
    public boolean hasAIHint(AIHints hint) { return spec.getAIHints().contains(hint); }
    /** The every-frame effect, or null. */
    public Object getEffect() { return effect; }
    /** The beam effect, or null. */
    public Object getBeamEffect() { return beamEffect; }
    public DamageAPI getDamage() { return damage; }
    public DamageType getDamageType() { return damage.getType(); }
    /** Spec range through the ship's WeaponBaseRangeModifier listeners (percent, mult, then flat). */
    public float getRange() {
        // Only the WeaponBaseRangeModifier listeners change the range in this stub, unlike the
        // game, whose weapon range also includes the ship's range stat bonuses.
        float pct = 0f, mult = 1f, flat = 0f;
        for (com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier m : ship.getListeners(com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier.class)) {
            pct += m.getWeaponBaseRangePercentMod(ship, this); mult *= m.getWeaponBaseRangeMultMod(ship, this); flat += m.getWeaponBaseRangeFlatMod(ship, this);
        }
        return spec.getMaxRange() * (1f + pct / 100f) * mult + flat;
    }
    public float getProjectileSpeed() { return spec.projectileSpeed; }
    public float getFluxCostToFire() { return spec.fluxCostToFire; }
    public boolean isBeam() { return spec instanceof BeamWeaponSpecAPI; }
    public float getArc() { return slot.getArc(); }

    public SpriteAPI getSprite() { return sprite; }
    public SpriteAPI getBarrelSpriteAPI() { return barrelSprite; }
    public SpriteAPI getUnderSpriteAPI() { return underSprite; }
    public SpriteAPI getGlowSpriteAPI() { return glowSprite; }
    public AnimationAPI getAnimation() { return animation; }
    public List<MissileRenderDataAPI> getMissileRenderData() { return missileRenderData; }

    /** Ship location plus the slot location rotated by the ship's facing. */
    public Vector2f getLocation() { location.set(slot.computePosition(ship)); return location; }
    public Vector2f getFirePoint(int i) {
        List<Vector2f> offs = fireOffsets();
        return WeaponSlotAPI.rotate(offs.get(Math.floorMod(i, offs.size())), currAngle, getLocation());
    }
    private List<Vector2f> fireOffsets() { return slot.isHardpoint() ? spec.getHardpointFireOffsets() : spec.getTurretFireOffsets(); }
    private float angleOffset(int i) {
        List<Float> offs = slot.isHardpoint() ? spec.getHardpointAngleOffsets() : spec.getTurretAngleOffsets();
        return offs.isEmpty() ? 0f : offs.get(Math.floorMod(i, offs.size()));
    }
    public float getCurrAngle() { return currAngle; }
    public void setCurrAngle(float angle) { currAngle = angle; }
    public void setSuspendAutomaticTurning(boolean suspend) { suspendTurning = suspend; }

    public boolean usesAmmo() { return spec.maxAmmo > 0; }
    public int getAmmo() { return ammo; }
    public void setAmmo(int ammo) { this.ammo = ammo; }
    public int getMaxAmmo() { return spec.maxAmmo; }
    public void resetAmmo() { ammo = spec.maxAmmo; }

    public float getChargeLevel() { return chargeLevel; }
    public boolean isFiring() { return state != 0; }
    public boolean isInBurst() { return state == 2; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public void setForceFireOneFrame(boolean force) { forceFire = force; }
    public void setForceNoFireOneFrame(boolean force) { forceNoFire = force; }
    /** Host hook: holds the trigger (like the pilot or the autofire AI would). */
    public void hostSetTrigger(boolean on) { trigger = on; }

    public void disable(boolean permanent) { disabled = true; permanentlyDisabled |= permanent; }
    public boolean isDisabled() { return disabled; }
    public void repair() { disabled = false; permanentlyDisabled = false; }
    public boolean isPermanentlyDisabled() { return permanentlyDisabled; }

    /** Host hook, run by the ship each frame: every-frame effect, reload, then the firing cycle. */
    public void hostAdvance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        hostTurnWithShip();
        animation.advance(amount);
        if (effect instanceof EveryFrameWeaponEffectPlugin p) p.advance(amount, engine, this);
        if (usesAmmo() && ammo < spec.maxAmmo && spec.ammoPerSecond > 0f) {
            reloadProgress += amount * spec.ammoPerSecond;
            if (reloadProgress >= spec.reloadSize) { reloadProgress -= spec.reloadSize; ammo = Math.min(spec.maxAmmo, ammo + spec.reloadSize); }
        }
        if (autofireAI != null) { autofireAI.advance(amount); trigger = autofireAI.shouldFire(); }
        boolean fire = (trigger || forceFire) && !forceNoFire && !disabled && (!usesAmmo() || ammo > 0);
        forceFire = forceNoFire = false;
        if (engine == null) return;
        if (spec instanceof BeamWeaponSpecAPI b) advanceBeam(amount, engine, fire, b); else advanceShots(amount, engine, fire);
    }

    /** Host hook: the weapon turns as much as the ship has turned since the last call (unless its turning is suspended). */
    public void hostTurnWithShip() {
        if (!suspendTurning) currAngle += ship.getFacing() - lastShipFacing;
        lastShipFacing = ship.getFacing();
    }

    private static float rate(float time, float amount) { return time > 0f ? amount / time : 1f; }

    private void advanceBeam(float amount, CombatEngineAPI engine, boolean fire, BeamWeaponSpecAPI b) {
        chargeLevel = fire ? Math.min(1f, chargeLevel + rate(b.beamChargeupTime, amount)) : Math.max(0f, chargeLevel - rate(b.beamChargedownTime, amount));
        state = chargeLevel > 0f ? 1 : 0;
        if (state != 0 && beam == null) engine.getBeams().add(beam = new BeamAPI(this));
        if (beam == null) return;
        // The beam stays for the frame its charge reaches 0 (its effect sees that frame) and goes on the next.
        if (state == 0 && beamFadedOut) { engine.getBeams().remove(beam); beam = null; beamFadedOut = false; return; }
        beamFadedOut = state == 0;
        beam.hostAdvance(amount, engine);
    }

    private void advanceShots(float amount, CombatEngineAPI engine, boolean fire) {
        if (state == 0 && fire) state = 1;
        if (state == 1) {
            if (!fire) { chargeLevel = Math.max(0f, chargeLevel - rate(spec.chargedownTime, amount)); if (chargeLevel == 0f) state = 0; }
            else if ((chargeLevel += rate(spec.chargeupTime, amount)) >= 1f) { chargeLevel = 1f; state = 2; burstLeft = Math.max(1, spec.burstSize); burstTimer = 0f; }
        }
        if (state == 2) {
            burstTimer -= amount;
            while (burstLeft > 0 && burstTimer <= 0f && (!usesAmmo() || ammo > 0)) {
                fireShot(engine);
                burstLeft--;
                burstTimer += spec.burstSize > 1 ? spec.burstDuration / (spec.burstSize - 1) : 0f;
            }
            if (burstLeft == 0 || (usesAmmo() && ammo <= 0)) { burstLeft = 0; state = 3; cooldownRemaining = spec.cooldown; }
        } else if (state == 3) {
            cooldownRemaining -= amount;
            chargeLevel = spec.cooldown > 0f ? Math.max(0f, cooldownRemaining / spec.cooldown) : 0f;
            if (cooldownRemaining <= 0f) { cooldownRemaining = 0f; chargeLevel = 0f; state = 0; }
        }
    }

    private void fireShot(CombatEngineAPI engine) {
        int i = barrel++;
        if (usesAmmo()) ammo--;
        CombatEntityAPI e = engine.spawnProjectile(ship, this, spec.getWeaponId(), getFirePoint(i), currAngle + angleOffset(i), ship.getVelocity());
        if (onFireEffect instanceof OnFireEffectPlugin p && e instanceof DamagingProjectileAPI proj) p.onFire(proj, this, engine);
    }
}
