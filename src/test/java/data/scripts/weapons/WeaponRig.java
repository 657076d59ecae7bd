package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.lwjgl.util.vector.Vector2f;

/** Host-side set-up for the weapon effect tests: specs naming an effect, slots on a hull, frames. */
final class WeaponRig {
    /**
     * Edits the shared spec from the settings, so every ship spawned later with this id sees the
     * change.
     */
    static WeaponSpecAPI spec(String id, Class<?> effect) {
        return name(Global.getSettings().getWeaponSpec(id), effect);
    }

    /**
     * Registers a new beam spec in place of any spec already stored under this id.
     */
    static BeamWeaponSpecAPI beam(String id, Class<?> effect) {
        BeamWeaponSpecAPI s = new BeamWeaponSpecAPI(id);
        Global.getSettings().weaponSpecs.put(id, s);
        return name(s, effect);
    }

    /** Names the class for each hook that it implements, as the weapon's data would. */
    static <T extends WeaponSpecAPI> T name(T s, Class<?> effect) {
        // A null effect leaves the spec as it is.
        if (effect == null) return s;
        // A class implementing several hooks is set on each one. Hooks it does not implement keep
        // any class set earlier.
        if (EveryFrameWeaponEffectPlugin.class.isAssignableFrom(effect)) s.everyFrameEffectClass = effect;
        if (OnFireEffectPlugin.class.isAssignableFrom(effect)) s.onFireEffectClass = effect;
        if (BeamEffectPlugin.class.isAssignableFrom(effect)) s.beamEffectClass = effect;
        return s;
    }

    /** A slot on the variant's hull (ship-local x forward, y left) with the weapon fitted in it. */
    static WeaponSlotAPI fit(String variantId, String slotId, String weaponId, float x, float y, float angle, float arc) {
        // The slot is added to the hull spec and the weapon to the variant. Ships spawned
        // afterwards from that variant get both.
        WeaponSlotAPI slot = new WeaponSlotAPI(slotId, new Vector2f(x, y), angle, arc);
        Global.getSettings().getVariant(variantId).getHullSpec().weaponSlots.add(slot);
        Global.getSettings().getVariant(variantId).addWeapon(slotId, weaponId);
        return slot;
    }

    static WeaponAPI weapon(ShipAPI ship, String slotId) {
        for (WeaponAPI w : ship.getAllWeapons()) if (w.getSlot().getId().equals(slotId)) return w;
        throw new AssertionError(slotId);
    }

    /** Runs frames for the given seconds, giving the command (if any) before each. */
    static void hold(ShipAPI ship, ShipCommand command, float seconds) {
        // The loop runs until elapsed time reaches the given seconds, so it can overshoot by up to
        // one frame. Zero or negative seconds run no frame.
        for (float t = 0; t < seconds; t += Host.FRAME) {
            if (command != null) ship.giveCommand(command, null, 0);
            Host.frame();
        }
    }

    /** Holds the weapon's trigger for the given seconds, then lets go. */
    static void fire(WeaponAPI w, float seconds) {
        w.hostSetTrigger(true);
        Host.run(seconds);
        // The trigger is released only after the whole run, so the weapon fires or charges
        // throughout.
        w.hostSetTrigger(false);
    }

    static void kill(ShipAPI ship) {
        // Unlike the other kill helpers, this one does not check that a hulk resulted.
        Global.getCombatEngine().applyDamage(ship, ship.getLocation(), 1e7f, com.fs.starfarer.api.combat.DamageType.HIGH_EXPLOSIVE, 0f, true, false, null);
    }
}
