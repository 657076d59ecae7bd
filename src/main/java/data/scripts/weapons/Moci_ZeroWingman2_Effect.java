/*
 * Pairs a drone-launching weapon in a WINGMAN_ slot with the weapon in the matching WINGWEAPON_
 * slot. That partner weapon is kept silent and invisible every frame, and each missile carrying a
 * droneId becomes an AI-flown fighter drone armed with copies of it. On its first frame, advance
 * records the partner in matchedWeapon1, which onFire then reads to pick the drone's weapons,
 * using a fixed ID when no partner was found. Every missile fired is removed once handled.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MissileRenderDataAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;

import data.hullmods.Moci_WingmanAIManager;

import java.awt.Color;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class Moci_ZeroWingman2_Effect implements OnFireEffectPlugin, EveryFrameWeaponEffectPlugin {

    private static final String FALLBACK_WEAPON_ID = "Moci_Zero_vulcan";
    /**
     * Factor applied to each missile sprite's width and height on every call to
     * hideAndDisableWeapon.
     */
    private static final float MISSILE_SCALE = 0.5f;
    /**
     * Set before the slot search, so a ship with no matching partner is searched only once.
     */
    private boolean initialized = false;
    /**
     * Partner weapon found by slot ID; null makes onFire arm drones with FALLBACK_WEAPON_ID.
     */
    private WeaponAPI matchedWeapon1 = null;
    /**
     * Never assigned, so the per-frame branch for it never runs.
     */
    private WeaponAPI matchedWeapon2 = null;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null) {
            return;
        }

        if (!initialized) {
            initialized = true;

            ShipAPI ship = weapon.getShip();
            String currentSlotId = weapon.getSlot().getId();
            String targetSlotId = null;

            // The suffix maps one slot to the other, e.g. "WINGMAN_L1" gives "WINGWEAPON_L1"; a
            // slot without the prefix leaves the target null, so nothing is hidden.
            if (currentSlotId.startsWith("WINGMAN_")) {
                String suffix = currentSlotId.substring("WINGMAN_".length());
                targetSlotId = "WINGWEAPON_" + suffix;
            }

            if (targetSlotId != null) {
                // Only the first weapon in the target slot is taken; dropping it from all groups
                // keeps it out of manual and autofire control.
                for (WeaponAPI w : ship.getAllWeapons()) {
                    String slotId = w.getSlot().getId();
                    if (targetSlotId.equals(slotId)) {
                        matchedWeapon1 = w;
                        ship.removeWeaponFromGroups(w);
                        w.disable(true);
                        break;
                    }
                }
            }
        }

        // Runs every frame because the no-fire flag set inside lasts for a single frame.
        if (matchedWeapon1 != null) {
            hideAndDisableWeapon(matchedWeapon1);
        }

        if (matchedWeapon2 != null) {
            hideAndDisableWeapon(matchedWeapon2);
        }
    }

    private void hideAndDisableWeapon(WeaponAPI w) {
        w.setForceNoFireOneFrame(true);
        // Zeroing ammo stops ammo-based weapons from firing even if the per-frame flag is missed.
        if (w.usesAmmo() && w.getAmmo() > 0) {
            w.setAmmo(0);
        }

        // Alpha 0 draws each sprite layer fully transparent without removing the weapon.
        Color transparentColor = new Color(0, 0, 0, 0);

        if (w.getSprite() != null) {
            w.getSprite().setColor(transparentColor);
        }
        if (w.getBarrelSpriteAPI() != null) {
            w.getBarrelSpriteAPI().setColor(transparentColor);
        }
        if (w.getUnderSpriteAPI() != null) {
            w.getUnderSpriteAPI().setColor(transparentColor);
        }
        if (w.getGlowSpriteAPI() != null) {
            w.getGlowSpriteAPI().setColor(transparentColor);
        }

        if (w.getMissileRenderData() != null) {
            for (MissileRenderDataAPI missile : w.getMissileRenderData()) {
                float originalWidth = missile.getSprite().getWidth();
                float originalHeight = missile.getSprite().getHeight();

                missile.getSprite().setWidth(originalWidth * MISSILE_SCALE);
                missile.getSprite().setHeight(originalHeight * MISSILE_SCALE);
            }
        }
    }

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        if (projectile instanceof MissileAPI) {
            MissileAPI missile = (MissileAPI) projectile;

            JSONObject json = missile.getSpec().getBehaviorJSON();
            // With a null default, a missile spec lacking droneId spawns no drone, but the missile
            // is still removed below.
            String hullId = json.optString("droneId", null);

            if (hullId != null) {
                ShipHullSpecAPI spec = Global.getSettings().getHullSpec(hullId);
                ShipVariantAPI variant = Global.getSettings().createEmptyVariant(hullId + "_ZeroDrone", spec);

                WeaponGroupSpec group = new WeaponGroupSpec(WeaponGroupType.LINKED);

                String weaponId = null;

                // The drone copies the partner's weapon type, so changing the WINGWEAPON loadout
                // changes what the drone fires.
                if (matchedWeapon1 != null && matchedWeapon1.getSpec() != null) {
                    weaponId = matchedWeapon1.getSpec().getWeaponId();
                } else {
                    weaponId = FALLBACK_WEAPON_ID;
                }

                // Both slots get the same weapon and share one linked group with autofire on, so
                // the drone AI fires them together.
                variant.addWeapon("WS0001", weaponId);
                variant.addWeapon("WS0002", weaponId);
                group.addSlot("WS0001");
                group.addSlot("WS0002");

                group.setAutofireOnByDefault(true);

                variant.addWeaponGroup(group);

                ShipAPI d = engine.createFXDrone(variant);
                d.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);

                d.setOwner(projectile.getOwner());

                if (projectile.getSource().isAlly()) {
                    d.setAlly(true);
                }

                d.setDrone(true);

                // The very long duration keeps the firing ship flagged as this drone's mothership
                // for practically the whole battle.
                d.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DRONE_MOTHERSHIP, 100000f, projectile.getSource());

                // Copies the firing ship's energy damage modifiers so drone energy weapons scale
                // with it.
                d.getMutableStats().getEnergyWeaponDamageMult().applyMods(
                        projectile.getSource().getMutableStats().getEnergyWeaponDamageMult());

                d.setCollisionClass(CollisionClass.FIGHTER);

                d.setFacing(projectile.getFacing());
                // Location is set after the drone is added to the engine, placing it where the
                // removed missile was.
                engine.addEntity(d);
                d.getLocation().set(projectile.getLocation());

                float facing = d.getFacing();
                float speedAmount = 400f;

                // Velocity points along the facing at 400 units; facing 90 gives (0, 400), facing
                // 0 gives (400, 0).
                Vector2f velocity = new Vector2f(
                        (float) Math.cos(Math.toRadians(facing)) * speedAmount,
                        (float) Math.sin(Math.toRadians(facing)) * speedAmount
                );
                d.getVelocity().set(velocity);

                // Create the default AI as a frigate, then switch back to fighter size
                d.setHullSize(ShipAPI.HullSize.FRIGATE);
                ShipAIConfig config = new ShipAIConfig();
                config.alwaysStrafeOffensively = true;
                d.setShipAI(Global.getSettings().createDefaultShipAI(d, config));
                d.setHullSize(ShipAPI.HullSize.FIGHTER);

                // Marks the drone and keeps the AI and config just created under these keys, next
                // to the drone itself.
                d.setCustomData("Moci_Zero_Wingman", true);
                d.setCustomData("Moci_Zero_OriginalAI", d.getShipAI());
                d.setCustomData("Moci_Zero_AIConfig", config);

                // The manager is given the drone as its managed ship before being added as one of
                // the drone's listeners.
                Moci_WingmanAIManager aiManager = new Moci_WingmanAIManager();
                aiManager.setManagedShip(d);
                d.addListener(aiManager);
            }

            // Removing the missile leaves only the drone in play.
            engine.removeEntity(missile);
        }
    }
}
