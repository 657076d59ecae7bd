/*
 * Pairs each weapon in a visible slot with the hidden-slot weapon at the same slot location, and
 * keeps the hidden partners disabled and out of weapon groups from ship creation onward. A
 * per-ship listener performs the swap on one of two triggers. One is that the ship had no child
 * modules when the listener was built. The other is that the player flies the ship manually and
 * holds Z for one continuous second, which also detaches every module. In the swap, each partner
 * takes its original's group and is repaired, and the original is removed from groups and
 * disabled. The listener then removes itself.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.input.Keyboard;

public class Moci_TempHullMod extends BaseHullMod {

    private static class effectListener implements AdvanceableListener {
        final ShipAPI ship;

        /**
         * Maps each visible weapon to its hidden partner. If several hidden weapons share one
         * location, each put overwrites the last, so only the last one in getAllWeapons order is
         * kept.
         */
        private final Map<WeaponAPI, WeaponAPI> weaponSwitch = new HashMap<>();


        /**
         * Filled once in the constructor from getChildModulesCopy and never refreshed, so modules
         * added later are not detached.
         */
        Set<ShipAPI> modules = new HashSet<>();

        private effectListener(ShipAPI ship) {
            this.ship = ship;

            Set<WeaponAPI> visibleWeapons = new HashSet<>();
            for (WeaponAPI weapon : ship.getAllWeapons() ) {
                // 可见槽位的武器；隐藏槽位里的是替换用的武器
                if (!weapon.getSlot().isHidden()) visibleWeapons.add(weapon);
            }
            // Checks every visible weapon against every weapon on the ship, so the cost grows with
            // visible count times total count.
            if (!visibleWeapons.isEmpty()){
                for (WeaponAPI weapon : visibleWeapons) {
                    for (WeaponAPI weapon2 : ship.getAllWeapons()) {
                        // The partner is the weapon in a hidden slot at the same slot location.
                        if (weapon2.getSlot().isHidden() && weapon2.getSlot().getLocation().equals(weapon.getSlot().getLocation())) {
                            weaponSwitch.put(weapon, weapon2);
                        }
                    }
                }
            }
            // Disabling the partners here keeps them inert until switchAction repairs them.
            for (WeaponAPI weapon : weaponSwitch.values()) {
                ship.removeWeaponFromGroups(weapon);
                weapon.disable(true);
            }
            for (ShipAPI module : ship.getChildModulesCopy()){
                modules.add(module);
            }
        }

        float timer = 0f;
        final float maxTimer = 1f;
        int key = Keyboard.KEY_Z;

        @Override
        public void advance(float amount) {
            // A ship with no modules swaps on its first advance without any key press.
            if (modules.isEmpty()) {
                switchAction();
                ship.removeListener(this);
            }

            // 玩家手动操控时，按住按键达到时限后分离模块并切换武器
            if (ship.getShipAI() == null && ship == Global.getCombatEngine().getPlayerShip()) {
                if (Keyboard.isKeyDown(key)) {
                    timer += amount;
                    if (timer >= maxTimer) {
                        for (ShipAPI module : modules) {
                            // Clearing the parent station is what detaches each module from this
                            // ship.
                            module.setParentStation(null);
                        }
                        switchAction();
                        ship.removeListener(this);
                    }
                } else {
                    timer = 0f;
                }
            }
        }

        private void switchAction() {
            for (WeaponAPI wO : weaponSwitch.keySet()) {
                WeaponGroupAPI g = ship.getWeaponGroupFor(wO);
                // An autofiring group is switched off first by sending TOGGLE_AUTOFIRE with the
                // group's index in the weapon group list.
                if(g.isAutofiring()) {
                    int index = ship.getWeaponGroupsCopy().indexOf(g);
                    ship.giveCommand(ShipCommand.TOGGLE_AUTOFIRE, index, index);
                }
                // The replacement joins the original's group and is repaired, and the original is
                // removed from groups and disabled.
                g.addWeaponAPI(weaponSwitch.get(wO));
                weaponSwitch.get(wO).repair();
                ship.removeWeaponFromGroups(wO);
                wO.disable(true);
            }
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id){
        // Runs after ship creation so getAllWeapons and getChildModulesCopy already hold the
        // fitted weapons and modules.
        ship.addListener(new effectListener(ship));
    }
}
