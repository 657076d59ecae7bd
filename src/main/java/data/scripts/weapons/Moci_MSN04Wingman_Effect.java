/*
 * Animates a launcher's sprite by remaining ammo and turns each missile it fires into an
 * AI-controlled drone. Each frame, a full charge starts a launch sequence that plays frames 6 to
 * 9; after it ends, the sprite is paused on a frame picked from the ammo count. On fire, the
 * missile's behavior JSON names a hull and, optionally, a weapon. A drone of that hull is built,
 * given the weapon, owner and AI, and placed where the missile was, and then the missile is
 * removed.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponGroupType;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class Moci_MSN04Wingman_Effect implements EveryFrameWeaponEffectPlugin, OnFireEffectPlugin {

    // 启动动画速度
    private static final float LAUNCH_ANIM_SPEED = 8f;

    private static final int DEFAULT_FRAME = 0;
    private static final int LAUNCH_START_FRAME = 6;
    private static final int LAUNCH_END_FRAME = 9;

    // 按弹药数量选取的帧
    private static final int[] AMMO_FRAMES = {1, 2, 3, 4, 5, 0};

    // 启动状态标志
    private boolean isLaunching = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        ShipAPI ship = weapon.getShip();
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }

        // 检查是否刚开火
        if (weapon.getChargeLevel() >= 1f && !isLaunching) {
            isLaunching = true;
        }
        handleWeaponAnimation(weapon);
    }

    private void handleWeaponAnimation(WeaponAPI weapon) {
        if (weapon == null) return;

        if (isLaunching) {
            // 启动动画：保持在第6-9帧
            if (weapon.getAnimation().getFrame() < LAUNCH_START_FRAME || weapon.getAnimation().getFrame() > LAUNCH_END_FRAME) {
                weapon.getAnimation().setFrame(LAUNCH_START_FRAME);
            }

            // 设置播放速度
            weapon.getAnimation().setFrameRate(LAUNCH_ANIM_SPEED);
            weapon.getAnimation().play();

            // 检查是否播放完毕
            if (weapon.getAnimation().getFrame() >= LAUNCH_END_FRAME) {
                isLaunching = false;
            }
        } else {
            int ammoCount = weapon.getAmmo();
            int frameIndex = Math.min(ammoCount, AMMO_FRAMES.length - 1);
            weapon.getAnimation().setFrame(AMMO_FRAMES[frameIndex]);
            weapon.getAnimation().pause();
        }
    }

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        if (projectile instanceof MissileAPI) {
            MissileAPI missile = (MissileAPI) projectile;
            JSONObject json = missile.getSpec().getBehaviorJSON();
            // Both keys are optional; a missing droneId means no drone, but the missile is still
            // removed.
            String hullId = json.optString("droneId", null);
            String weaponId = json.optString("weaponId", null);

            if (hullId != null) {
                ShipHullSpecAPI spec = Global.getSettings().getHullSpec(hullId);
                ShipVariantAPI v = Global.getSettings().createEmptyVariant(hullId + "_Drone", spec);

                if (weaponId != null) {
                    // The weapon goes in slot WS0001 of the empty variant, inside a linked group
                    // with autofire on, so the drone fires without orders.
                    v.addWeapon("WS0001", weaponId);

                    WeaponGroupSpec g = new WeaponGroupSpec(WeaponGroupType.LINKED);
                    g.addSlot("WS0001");
                    g.setAutofireOnByDefault(true);

                    v.addWeaponGroup(g);
                }

                ShipAPI w = engine.createFXDrone(v);
                w.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);
                // The drone takes the projectile's owner and, when the source is an ally, ally
                // status.
                w.setOwner(projectile.getOwner());
                if(projectile.getSource().isAlly())w.setAlly(true);

                w.setDrone(true);
                // Ties the drone to the firing ship as its mothership, with the flag held for
                // 100000 seconds.
                w.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DRONE_MOTHERSHIP, 100000f, projectile.getSource());

                // Copies the firing ship's energy weapon damage modifiers onto the drone.
                w.getMutableStats().getEnergyWeaponDamageMult().applyMods(projectile.getSource().getMutableStats().getEnergyWeaponDamageMult());

                w.setCollisionClass(CollisionClass.FIGHTER);
                w.setFacing(projectile.getFacing());

                engine.addEntity(w);
                // Position is copied into the drone's own location vector after it has been added
                // to the engine.
                w.getLocation().set(projectile.getLocation());

                // The default ship AI, with alwaysStrafeOffensively set, is built while the drone
                // is frigate-sized; the hull size is then put back to fighter.
                w.setHullSize(ShipAPI.HullSize.FRIGATE);
                ShipAIConfig config = new ShipAIConfig();
                config.alwaysStrafeOffensively = true;
                w.setShipAI(Global.getSettings().createDefaultShipAI(w, config));
                w.setHullSize(ShipAPI.HullSize.FIGHTER);

                // Launch velocity is 400 along the facing: facing 90 gives (0, 400) and facing 0
                // gives (400, 0).
                float facing = w.getFacing();
                float speedAmount = 400f;
                Vector2f velocity = new Vector2f(
                        (float) Math.cos(Math.toRadians(facing)) * speedAmount,
                        (float) Math.sin(Math.toRadians(facing)) * speedAmount
                );
                w.getVelocity().set(velocity);
            }

            // Every missile is removed here, with or without a drone, so only the drone stays on
            // the field.
            engine.removeEntity(missile);
        }
    }
}
