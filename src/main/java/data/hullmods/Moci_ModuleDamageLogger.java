/*
 * Attaches a damage listener to each ship the hull mod is applied to and writes a running combat
 * log of every damage report it receives. The listener remembers the ship's hit points from the
 * previous report, so each log line shows the change since then along with the hull damage, damage
 * type and a description of the source. When the ship is first seen dead, it writes a one-time
 * error block with the last source and the total hit count, then ignores all later reports.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.combat.listeners.DamageListener;

public class Moci_ModuleDamageLogger extends BaseHullMod {
	
	private static final String LOGGER_ID = "ModuleDamageLogger";
	
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// One listener per ship, created at ship creation, so its remembered hit points start from
		// the ship's creation-time value.
		ship.addListener(new ModuleDamageListener(ship));
		Global.getLogger(this.getClass()).info(
			"ModuleDamageLogger: 已应用到舰船 " + getShipName(ship) + 
			" (槽位: " + (ship.getStationSlot() != null ? ship.getStationSlot().getId() : "无") + ")" +
			" 初始生命值: " + ship.getHitpoints() + "/" + ship.getMaxHitpoints()
		);
	}
	
	/**
	 * Keeps per-ship state across damage reports, so its log only makes sense while it stays
	 * attached to the single ship it was built with.
	 */
	private static class ModuleDamageListener implements DamageListener {
		private final ShipAPI ship;
		private float lastHitpoints;
		private boolean isDead = false;
		private int damageCount = 0;
		
		public ModuleDamageListener(ShipAPI ship) {
			this.ship = ship;
			this.lastHitpoints = ship.getHitpoints();
		}
		
		@Override
		public void reportDamageApplied(Object source, CombatEntityAPI target, ApplyDamageResultAPI result) {
			// Once the death block has been written, later reports return here without counting or
			// logging.
			if (isDead) return; // 如果已经死亡，不再记录后续伤害
			
			damageCount++;
			// Hit points are read from the ship given at construction, not from the target
			// argument.
			float currentHp = ship.getHitpoints();
			// Measured against the previous report, so it covers any hull change since then, not
			// only this hit: last 500 and current 420 logs "500.0 -> 420.0 (loss 80.0)".
			float hpLost = lastHitpoints - currentHp;
			
			// 确定伤害来源
			String sourceName = "未知";
			String sourceDetails = "";
			
			if (source instanceof ShipAPI) {
				ShipAPI sourceShip = (ShipAPI) source;
				sourceName = "舰船: " + sourceShip.getHullSpec().getHullName();
				if (sourceShip.getStationSlot() != null) {
					sourceName += " (槽位: " + sourceShip.getStationSlot().getId() + ")";
				}
			} else if (source != null) {
				// Non-ship sources are identified by class name plus toString, since only ship
				// sources get a hull name.
				sourceName = "类型: " + source.getClass().getName();
				sourceDetails = " | toString: " + source.toString();
			} else {
				sourceName = "NULL";
			}
			
			Global.getLogger(this.getClass()).info(
				"ModuleDamageLogger: [" + damageCount + "] 舰船 " + getShipName(ship) + 
				" 受到伤害 " + String.format("%.1f", result.getDamageToHull()) + 
				" (类型: " + result.getType() + ")" +
				" 来源: " + sourceName + sourceDetails +
				" | 生命值: " + String.format("%.1f", lastHitpoints) + " -> " + String.format("%.1f", currentHp) +
				" (损失: " + String.format("%.1f", hpLost) + ")"
			);
			
			// 更新上次生命值
			lastHitpoints = currentHp;
			
			// 检查是否死亡
			if (!ship.isAlive() && !isDead) {
				isDead = true;
				Global.getLogger(this.getClass()).error(
					"ModuleDamageLogger: ==========================================");
				Global.getLogger(this.getClass()).error(
					"ModuleDamageLogger: 舰船 " + getShipName(ship) + " 已死亡！");
				Global.getLogger(this.getClass()).error(
					"ModuleDamageLogger: 最后伤害来源: " + sourceName);
				Global.getLogger(this.getClass()).error(
					"ModuleDamageLogger: 总共受到 " + damageCount + " 次伤害");
				Global.getLogger(this.getClass()).error(
					"ModuleDamageLogger: ==========================================");
			}
		}
		
		/**
		 * Prefers the station slot id so modules of one ship are told apart, then the variant id,
		 * then a fixed fallback text.
		 */
		private String getShipName(ShipAPI ship) {
			if (ship.getStationSlot() != null) {
				return ship.getStationSlot().getId();
			} else if (ship.getVariant() != null) {
				return ship.getVariant().getHullVariantId();
			}
			return "未知舰船";
		}
	}
	
	@Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		return null;
	}
	
	/**
	 * Same naming order as the listener's own helper, used for the attach-time log line.
	 */
	private String getShipName(ShipAPI ship) {
		if (ship.getStationSlot() != null) {
			return ship.getStationSlot().getId();
		} else if (ship.getVariant() != null) {
			return ship.getVariant().getHullVariantId();
		}
		return "未知舰船";
	}
}
