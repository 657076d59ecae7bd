/*
 * Adds no behavior; every targeting and firing decision comes from Moci_Weapon1AI.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.combat.WeaponAPI;

/**
 * Aestivalis 主武器的自动开火AI，与 Moci_Weapon1AI 相同。
 */
public class Moci_Aestivalis_Weapon1AI extends Moci_Weapon1AI {
    public Moci_Aestivalis_Weapon1AI(WeaponAPI weapon) {
        super(weapon);
    }
}
