/*
 * A ship system that overclocks energy weapons. While the system runs (IN, ACTIVE or OUT), it
 * raises energy rate of fire, projectile speed and ammo regeneration by up to 50%, scaled by
 * effect level. At full effect, and only without safetyoverrides, energy flux cost is halved and
 * the flux saved is tallied in an OverclockData kept in the ship's custom data. That data persists
 * across apply calls and activations. In other states the bonuses are removed, and apply calls in
 * COOLDOWN or IDLE pay the saved flux back gradually, venting if the ship fills. A jitter shows
 * while any debt remains.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class Moci_EnergyCoreOverclock extends BaseShipSystemScript {

    /**
     * These are percentage bonuses at full effect.
     */
    private static final float ENERGY_WEAPON_ROF_BONUS = 50f;
    private static final float ENERGY_WEAPON_SPEED_BONUS = 50f;
    private static final float ENERGY_AMMO_REGEN_BONUS = 50f;
    /**
     * This is the fraction of the outstanding debt repaid per second.
     */
    private static final float FLUX_RECOVERY_RATE = 0.3333f;

    private static final String DATA_KEY = "Moci_EnergyCoreOverclock_Data";

    private static final Color FLUX_WARNING_COLOR = new Color(255, 100, 100, 150);

    // 是否有幅能折扣（无安全超驰），供状态显示
    private boolean fluxDiscount = false;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        ShipAPI ship = null;

        // Non-ship entities are ignored.
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }

        ship = (ShipAPI) stats.getEntity();
        OverclockData data = getOverclockData(ship);

        // The bonuses scale linearly with effect level, so effect 0.5 gives +25% to each.
        if (state == State.ACTIVE || state == State.IN || state == State.OUT) {
            applyActiveEffects(stats, ship, data, effectLevel, id);
        }
        else {
            // The suffixes must match those used in applyActiveEffects for unmodify to remove
            // them.
            stats.getEnergyRoFMult().unmodify(id + "_rof");
            stats.getEnergyProjectileSpeedMult().unmodify(id + "_speed");
            stats.getEnergyAmmoRegenMult().unmodify(id + "_ammo");
            stats.getEnergyWeaponFluxCostMod().unmodify(id + "_flux");

            if (state == State.COOLDOWN || state == State.IDLE) {
                handleFluxRecovery(ship, data, effectLevel);
            }
        }

        // The warning jitter runs in every state, so it keeps showing during repayment.
        applyVisualEffects(ship, state, effectLevel);
    }


    private void applyActiveEffects(MutableShipStatsAPI stats, ShipAPI ship, OverclockData data, float effectLevel, String id) {
        stats.getEnergyRoFMult().modifyPercent(id + "_rof", ENERGY_WEAPON_ROF_BONUS * effectLevel);

        stats.getEnergyProjectileSpeedMult().modifyPercent(id + "_speed", ENERGY_WEAPON_SPEED_BONUS * effectLevel);

        stats.getEnergyAmmoRegenMult().modifyPercent(id + "_ammo", ENERGY_AMMO_REGEN_BONUS * effectLevel);

        // The safetyoverrides check runs each frame and also feeds the status line through
        // fluxDiscount.
        boolean hasSafetyOverrides = ship.getVariant().hasHullMod("safetyoverrides");
        fluxDiscount = !hasSafetyOverrides;

        // The discount applies only at full effect. Below it, the cooldown map is cleared so the
        // next full-effect frame starts a fresh baseline instead of comparing against stale
        // cooldowns.
        if (effectLevel >= 1f && !hasSafetyOverrides) {
            stats.getEnergyWeaponFluxCostMod().modifyMult(id + "_flux", 0.5f);
            trackFluxConsumption(ship, data);
        } else {
            stats.getEnergyWeaponFluxCostMod().unmodify(id + "_flux");
            data.lastCooldown.clear();
        }

    }

    /**
     * Adds the flux that the discount saves: half the flux cost of each shot, seen as the weapon's
     * cooldown rising since the last frame, and for beams half their flux per second while firing.
     */
    private void trackFluxConsumption(ShipAPI ship, OverclockData data) {
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.getType() == WeaponAPI.WeaponType.ENERGY) {
                float currentFluxCost = weapon.getFluxCostToFire();
                // put returns the previous frame's cooldown. It is null the first time a weapon is
                // seen, so that frame counts no shot for it.
                Float lastCooldown = data.lastCooldown.put(weapon, weapon.getCooldownRemaining());
                // For beams, the cost is treated as a per-second rate. A cost of 300 over a 0.02 s
                // frame adds 3 saved flux.
                if (weapon.isBeam() && weapon.isFiring()) data.pendingFlux += currentFluxCost * 0.5f * Global.getCombatEngine().getElapsedInLastFrame();
                else if (lastCooldown != null && weapon.getCooldownRemaining() > lastCooldown) data.pendingFlux += currentFluxCost * 0.5f;
            }
        }
    }

    private void handleFluxRecovery(ShipAPI ship, OverclockData data, float effectLevel) {
        boolean hasSafetyOverrides = ship.getVariant().hasHullMod("safetyoverrides");

        // With safetyoverrides, no discount was given, so any debt is discarded.
        if (hasSafetyOverrides) {
            data.pendingFlux = 0f;
            return;
        }

        if (data.pendingFlux <= 0f) {
            return;
        }

        float deltaTime = Global.getCombatEngine().getElapsedInLastFrame();
        // The debt is repaid in proportion to what remains. With 900 pending and a 0.1 s frame,
        // about 30 flux is added, and the debt shrinks by roughly a third per second.
        float fluxToAdd = data.pendingFlux * FLUX_RECOVERY_RATE * deltaTime;

        // Current flux is read before the increase, so the overflow check below adds fluxToAdd
        // itself.
        float currentFlux = ship.getFluxTracker().getCurrFlux();
        float maxFlux = ship.getFluxTracker().getMaxFlux();

        // The false argument adds the repayment as soft flux.
        ship.getFluxTracker().increaseFlux(fluxToAdd, false);
        data.pendingFlux -= fluxToAdd;

        // If the repayment fills the ship to max, a vent is forced.
        if (currentFlux + fluxToAdd >= maxFlux) {
            ship.getFluxTracker().ventFlux();
        }


        if (data.pendingFlux < 0f) {
            data.pendingFlux = 0f;
        }

    }

    private void applyVisualEffects(ShipAPI ship, State state, float effectLevel) {
        OverclockData data = getOverclockData(ship);

        if (data.pendingFlux > 0f) {
            // Jitter strength is half the debt's share of max flux. A debt of 500 on a 10000
            // capacity gives 0.025.
            float intensity = Math.min(1f, data.pendingFlux / ship.getFluxTracker().getMaxFlux());
            ship.setJitterUnder(this, FLUX_WARNING_COLOR, intensity * 0.5f, 2, 3f);
        }
    }


    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // pendingFlux is left in custom data, so repayment continues after the system ends.
        stats.getEnergyRoFMult().unmodify(id + "_rof");
        stats.getEnergyProjectileSpeedMult().unmodify(id + "_speed");
        stats.getEnergyAmmoRegenMult().unmodify(id + "_ammo");
        stats.getEnergyWeaponFluxCostMod().unmodify(id + "_flux");
    }


    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        if (index == 0) {
            // The percentages track effect level. At effect 0.5, each reads +25%.
            String effects = ("射速+" + (int) (ENERGY_WEAPON_ROF_BONUS * effectLevel) + "% " +
                    "弹速+" + (int) (ENERGY_WEAPON_SPEED_BONUS * effectLevel) + "% " +
                    "弹药回复+" + (int) (ENERGY_AMMO_REGEN_BONUS * effectLevel) + "%");

            // The flux discount line is shown in the ACTIVE state, only without Safety Overrides.
            if (state == State.ACTIVE && fluxDiscount) {
                effects += " 幅能消耗-50%";
            }

            return new StatusData(effects, false);
        }
        return null;
    }


    /**
     * There is one OverclockData per ship, keyed by a fixed string, so the debt outlives this
     * script instance's calls.
     */
    private OverclockData getOverclockData(ShipAPI ship) {
        Object data = ship.getCustomData().get(DATA_KEY);
        if (data instanceof OverclockData) {
            return (OverclockData) data;
        }

        OverclockData newData = new OverclockData();
        ship.getCustomData().put(DATA_KEY, newData);
        return newData;
    }


    private static class OverclockData {
        /**
         * This is flux saved by the discount and still owed. trackFluxConsumption adds to it, and
         * handleFluxRecovery drains it.
         */
        float pendingFlux = 0f;
        // 满效果期间各能量武器上一帧的冷却，冷却回升即开火一次
        final Map<WeaponAPI, Float> lastCooldown = new HashMap<>();
    }
}
