/*
 * Trades a kinetic armor weakness, plus higher monthly supply use unless the mod is built in, for
 * regenerating armor. Stat modifiers apply the penalties, and a selfHealListener attached after
 * creation both receives damage taken by the ship and ticks each frame. Each hit resets its quiet
 * timer. Once the timer has run NO_DAMAGE seconds without a hit, every elapsed second adds a share
 * of the maximum cell armor to every armor cell. Built-in copies heal HEAL_S percent instead of
 * HEAL.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lwjgl.util.vector.Vector2f;

public class Moci_Yamato_hullmod1 extends BaseHullMod {
    private static final int NO_DAMAGE = 10;//几秒内未受到伤害触发恢复
    private static final int ARMOR_K_DAMAGE_TAKEN = 100;//装甲受到的动能伤害增加百分比
    private static final int SUPPLY_PM = 50;//加物资消耗
    private static final int HEAL = 5;//每次恢复5%最大装甲值
    private static final int HEAL_S = 2;//s插每次恢复2%最大装甲值

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // A percent modifier of 100 doubles kinetic damage dealt to armor.
        stats.getKineticArmorDamageTakenMult().modifyPercent(id, ARMOR_K_DAMAGE_TAKEN);
        if(!isSMod(stats)){stats.getSuppliesPerMonth().modifyPercent(id, SUPPLY_PM);}
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        ship.addListener(new selfHealListener(ship, isSMod(ship)?HEAL_S:HEAL));
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) {
            return ""+NO_DAMAGE;
        }
        if (index == 1) {
            return ""+HEAL+"%";
        }
        if (index == 2) {
        	return ""+ARMOR_K_DAMAGE_TAKEN+"%";
		}
        if (index == 3) {
        	return ""+SUPPLY_PM+"%";
		}
        return null;
    }

    @Override
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) {
            return ""+HEAL_S+"%";
        }

        return null;
    }


    private static class selfHealListener implements AdvanceableListener, DamageTakenModifier {
    	private final ShipAPI ship;
        private final int heal;

        public selfHealListener(ShipAPI ship, int heal) {
            this.ship = ship;
            this.heal = heal;
        }
        
        private float damageTakenTimer =  0f;
        
        private IntervalUtil interval = new IntervalUtil(1f, 1f);
        
        @Override
        public void advance(float amount) {
            // With NO_DAMAGE at 10, healing starts only after the timer has gathered 10 seconds of
            // frame time since the last hit; while it is counting, the interval does not advance.
            if (damageTakenTimer < NO_DAMAGE) {
                damageTakenTimer += amount;
                return;
            }
            interval.advance(amount);
            if (interval.intervalElapsed()) {
                // Healing per tick is a percent of one cell's maximum: a maximum of 200 and a heal
                // of 5 give 10 armor per cell each second, capped at that maximum.
                float max = ship.getArmorGrid().getMaxArmorInCell();
                float h = max * heal * 0.01f;
                ArmorGridAPI grid = ship.getArmorGrid();
                for (int x = 0; x < grid.getGrid().length; x++) {
                    for (int y = 0; y < grid.getGrid()[0].length; y++) {
                        float v = grid.getArmorValue(x, y);
                        v = Math.min(max, v + h);
                        grid.setArmorValue(x, y, v);
                    }
                }
            }
        }

        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            // Any damage, shield hits included, restarts the wait; returning null leaves the
            // damage itself unchanged.
            damageTakenTimer = 0f;
            return null;
        }
    }
}
