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

/**
 * Weapon effect for a launcher in a "WINGMAN_" slot. It hides and silences the paired
 * "WINGWEAPON_" weapon, and turns each fired missile into an FX drone armed with that weapon's
 * type.
 */
public class Moci_ZeroWingman_Effect implements OnFireEffectPlugin, EveryFrameWeaponEffectPlugin {

    private static final String FALLBACK_WEAPON_ID = "Moci_Zero_vulcan";
    private boolean initialized = false;
    private WeaponAPI matchedWeapon1 = null;
    /**
     * Never assigned, so the per-frame branch for it never runs.
     */
    private WeaponAPI matchedWeapon2 = null;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // The per-frame work depends on the combat engine, so frames without one are skipped.
        if (engine == null) {
            return;
        }

        // On first run: find and remove the matched weapons
        if (!initialized) {
            // Set before the search, so it runs only once per instance even when no paired weapon
            // is found.
            initialized = true;

            ShipAPI ship = weapon.getShip();
            String currentSlotId = weapon.getSlot().getId();
            String targetSlotId = null;

            // Get the corresponding WINGWEAPON slot ID based on current WINGMAN slot
            if (currentSlotId.startsWith("WINGMAN_")) {
                // The pairing is by name: "WINGMAN_X" pairs with "WINGWEAPON_X". Slots without the
                // prefix get no paired weapon, and their drones use the fallback weapon.
                String suffix = currentSlotId.substring("WINGMAN_".length());
                targetSlotId = "WINGWEAPON_" + suffix;
            }

            // Find and remove the corresponding weapons from other slots based on targetSlotId
            if (targetSlotId != null) {
                for (WeaponAPI w : ship.getAllWeapons()) {
                    String slotId = w.getSlot().getId();

                    if (targetSlotId.equals(slotId)) {
                        matchedWeapon1 = w;

                        // Remove the weapon from all groups first
                        ship.removeWeaponFromGroups(w);

                        // Disable the weapon to prevent actual firing
                        w.disable(true);
                        // Only the first slot with a matching id is taken.
                        break;
                    }
                }
            }
        }

        // Continuously force both associated weapons to not fire every frame
        if (matchedWeapon1 != null) {
            // This must be called every frame because the force-no-fire flag lasts only one frame.
            hideAndDisableWeapon(matchedWeapon1);
        }

        if (matchedWeapon2 != null) {
            hideAndDisableWeapon(matchedWeapon2);
        }
    }

    // Helper method to hide and disable a weapon
    private void hideAndDisableWeapon(WeaponAPI w) {
        // Force weapon to not fire
        w.setForceNoFireOneFrame(true);

        // Clear ammo
        if (w.usesAmmo() && w.getAmmo() > 0) {
            // Zeroing the ammo is a second block on firing, in addition to the one-frame flag.
            w.setAmmo(0);
        }

        // Make weapon completely invisible
        Color transparentColor = new Color(0, 0, 0, 0);

        // Hide all sprite layers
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

        // Hide missile sprites (if any)
        if (w.getMissileRenderData() != null) {
            // Setting the size to 0 hides loaded missile sprites. It gives the same result on
            // every call, so repeating it each frame is harmless.
            for (MissileRenderDataAPI missile : w.getMissileRenderData()) {
                missile.getSprite().setWidth(0);
                missile.getSprite().setHeight(0);
            }
        }
    }

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        if (projectile instanceof MissileAPI) {
            // Only missile projectiles are converted. Other projectiles are left untouched and are
            // not removed.
            MissileAPI missile = (MissileAPI) projectile;

            // Get droneId from missile spec's behavior JSON
            JSONObject json = missile.getSpec().getBehaviorJSON();
            // If the "droneId" key is missing, no drone is spawned, but the missile is still
            // removed below.
            String hullId = json.optString("droneId", null);

            if (hullId != null) {
                ShipHullSpecAPI spec = Global.getSettings().getHullSpec(hullId);
                ShipVariantAPI variant = Global.getSettings().createEmptyVariant(hullId + "_ZeroDrone", spec);

                // Create weapon group spec
                WeaponGroupSpec group = new WeaponGroupSpec(WeaponGroupType.LINKED);

                // Get weapon_id from matched weapons
                String weaponId = null;

                // Get weapon_id from matchedWeapon1 first
                if (matchedWeapon1 != null && matchedWeapon1.getSpec() != null) {
                    weaponId = matchedWeapon1.getSpec().getWeaponId();
                } // Otherwise fall back to the default weapon
                else {
                    weaponId = FALLBACK_WEAPON_ID;
                }

                // Add weapons to the drone
                variant.addWeapon("WS0001", weaponId);
                // Both slot ids must exist on the drone hull. The two guns are linked in one
                // autofire group.
                variant.addWeapon("WS0002", weaponId);
                group.addSlot("WS0001");
                group.addSlot("WS0002");


                // Set autofire on by default
                group.setAutofireOnByDefault(true);

                // Add the weapon group to the variant
                variant.addWeaponGroup(group);

                // Create FX drone and set properties
                ShipAPI d = engine.createFXDrone(variant);
                // The drone is drawn above ships and missiles.
                d.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);

                // Set owner
                d.setOwner(projectile.getOwner());

                // Set ally status based on mothership
                if (projectile.getSource().isAlly()) {
                    d.setAlly(true);
                }

                d.setDrone(true);

                // Link the drone to its mothership
                d.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DRONE_MOTHERSHIP, 100000f, projectile.getSource());

                // Apply mothership's energy weapon damage modifier
                d.getMutableStats().getEnergyWeaponDamageMult().applyMods(
                        projectile.getSource().getMutableStats().getEnergyWeaponDamageMult());

                // Set collision class
                d.setCollisionClass(CollisionClass.FIGHTER);

                // Position and facing
                d.setFacing(projectile.getFacing());
                // The position is set after addEntity, at the missile's location.
                engine.addEntity(d);
                d.getLocation().set(projectile.getLocation());

                // Calculate initial velocity
                float facing = d.getFacing();
                // Launch velocity is 400 along the facing. For example, a facing of 0° gives (400,
                // 0), and 180° gives (-400, 0).
                float speedAmount = 400f;

                Vector2f velocity = new Vector2f(
                        (float)Math.cos(Math.toRadians(facing)) * speedAmount,
                        (float)Math.sin(Math.toRadians(facing)) * speedAmount
                );
                d.getVelocity().set(velocity);

                // Create the default AI as a frigate, then switch back to fighter size
                d.setHullSize(ShipAPI.HullSize.FRIGATE);
                ShipAIConfig config = new ShipAIConfig();
                // With this flag the AI always strafes offensively.
                config.alwaysStrafeOffensively = true;
                d.setShipAI(Global.getSettings().createDefaultShipAI(d, config));
                d.setHullSize(ShipAPI.HullSize.FIGHTER);

                // Mark as Zero Wingman
                d.setCustomData("Moci_Zero_Wingman", true);

                // Store original AI and config
                d.setCustomData("Moci_Zero_OriginalAI", d.getShipAI());
                // The stored config lets later code rebuild the same AI.
                d.setCustomData("Moci_Zero_AIConfig", config);

                // Setup AI manager
                Moci_WingmanAIManager aiManager = new Moci_WingmanAIManager();
                aiManager.setManagedShip(d);
                // The listener manages this drone's AI after it spawns.
                d.addListener(aiManager);
            }

            // Remove the original missile
            engine.removeEntity(missile);
        }
    }
}
