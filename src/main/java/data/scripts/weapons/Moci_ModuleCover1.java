/*
 * Shows frame 0 of this weapon's animation while a paired armor module lives and frame 1 once it
 * is gone. The pair is the child module whose station slot id equals this weapon's slot id plus
 * "_ARMOR". The lookup runs only on the first unpaused frame.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class Moci_ModuleCover1 implements EveryFrameWeaponEffectPlugin {

    private boolean init = false;
    private ShipAPI armorModule = null;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;
        // The flag is set before the lookup, so a missing slot or module is never retried, and
        // this weapon shows frame 1 from then on.
        if (!init) {
            init = true;
            ShipAPI ship = weapon.getShip();

            String currentSlotId = (weapon.getSlot() != null) ? weapon.getSlot().getId() : null;
            if (currentSlotId == null) return;

            // 装甲模块所在槽位 = 当前槽位 + "_ARMOR"
            String armorSlotId = currentSlotId + "_ARMOR";

            for (ShipAPI module : ship.getChildModulesCopy()) {
                if (module.getStationSlot() != null && module.getStationSlot().getId().equals(armorSlotId)) {
                    armorModule = module;
                    break;
                }
            }
        }

        // 设置动画帧（如果存在）
        if (weapon.getAnimation() != null) {
            if (armorModule != null && armorModule.isAlive()) {
                weapon.getAnimation().setFrame(0); // 装甲存活时：第0帧
            } else {
                weapon.getAnimation().setFrame(1); // 装甲摧毁时：第1帧
            }
        }
    }
}
