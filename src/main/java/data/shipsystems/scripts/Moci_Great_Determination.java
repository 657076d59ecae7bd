/*
 * Keeps a ship alive through a lethal hit when the system can fire. A hull-damage listener catches
 * any hit that would take the ship to zero, sets hull to 1, cancels that hit and starts this
 * system. While the system ramps in and stays active, apply zeroes hull, armor and EMP damage
 * taken, jitters the ship and restores a share of max hull and of every armor cell on a random 0.1
 * to 0.2 second timer. The listener is attached by isUsable or apply, so one of them must run
 * before any lethal hit can be caught.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.listeners.HullDamageAboutToBeTakenListener;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * 大毅力系统脚本
 * 
 * 功能特点：
 * 1. 检测致命伤害并在触发前阻止死亡（保持1HP），同时激活系统
 * 2. 系统生效期间免疫结构、装甲和EMP伤害，并逐渐修复装甲和结构
 */
public class Moci_Great_Determination extends BaseShipSystemScript {

	/**
	 * Used only by getInfoText, compared against getHullLevel, which is a fraction of max hull, so
	 * 0.2 means 20%.
	 */
	private static final float HULL_THRESHOLD = 0.2f; // 20%承压线
	private static final Color JITTER_COLOR = new Color(0, 255, 100, 255); // 绿色

	private static final float DEFAULT_DURATION = 5f;
	
	/**
	 * Set on every IN or ACTIVE frame so the OUT branch removes the damage multipliers once per
	 * use and then stops repeating.
	 */
	private boolean wasUsed = false;

	/**
	 * Each elapsed interval picks a new random length between 0.1 and 0.2 seconds, and that length
	 * sets the size of that tick's repair.
	 */
	private IntervalUtil repairInterval = new IntervalUtil(0.1f, 0.2f);
	/**
	 * The same key object is passed to setJitter every frame, so the jitter updates one effect
	 * instead of stacking new ones.
	 */
	private Object JITTER_KEY = new Object();
	private boolean listenerAdded = false;

	public static class DeterminationListener implements HullDamageAboutToBeTakenListener {
		private final ShipAPI ship;
		public DeterminationListener(ShipAPI ship) { this.ship = ship; }
		
		// 受到致命伤害且系统可用时，保留1点结构并激活系统
		@Override
		public boolean notifyAboutToTakeHullDamage(Object param, ShipAPI ship, Vector2f point, float damageAmount) {
			// The check uses >=, so a hit exactly equal to the remaining hull also counts as
			// lethal: for example, 300 damage against 300 hull.
			if (damageAmount >= ship.getHitpoints()) {
				ShipSystemAPI system = Moci_Great_Determination.getSystem(ship);
				if (Moci_Great_Determination.isSystemUsable(system)) {
					// Hull is pinned to 1 before the system starts, and returning true drops this
					// hit's hull damage, so the ship survives the frame the IN state begins.
					// The checked system is the one started: one in the phase-cloak slot is toggled like a cloak.
					ship.setHitpoints(1f);
					if (system == ship.getPhaseCloak()) ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
					else ship.useSystem();
					return true;
				}
			}
			// Non-lethal hits, and lethal hits while the system is unavailable, pass through
			// unchanged.
			return false;
		}
	}

	/**
	 * All four conditions must hold: not already running, ammo left and no cooldown remaining; a
	 * null system counts as unusable.
	 */
	private static boolean isSystemUsable(ShipSystemAPI system) {
		if (system == null) return false;
		return !system.isActive() && system.getAmmo() > 0 && 
			system.getCooldownRemaining() <= 0 && !system.isOutOfAmmo();
	}

	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		ShipAPI ship = null;
		if (stats.getEntity() instanceof ShipAPI) {
			ship = (ShipAPI) stats.getEntity();

			// The listener is normally already attached from isUsable, polled while idle;
			// hasListenerOfClass guards against a second copy.
			if (!listenerAdded) {
				addSystemListener(ship);
				listenerAdded = true;
			}
            
			if (state == State.IN || state == State.ACTIVE) {
				wasUsed = true;
				// A multiplier of 0 on hull, armor and EMP damage means no damage while the system
				// ramps in and is active; the multipliers stay until OUT or unapply removes them.
				stats.getHullDamageTakenMult().modifyMult(id, 0f);
				stats.getArmorDamageTakenMult().modifyMult(id, 0f);
				stats.getEmpDamageTakenMult().modifyMult(id, 0f);
				
				float jitterLevel = effectLevel * 0.5f;
				float maxRangeBonus = 50f;
				ship.setJitter(JITTER_KEY, JITTER_COLOR, jitterLevel, 3, 0f, maxRangeBonus);
				
				if (effectLevel < 0.1f) {
					Global.getSoundPlayer().playSound("system_temporalshell", 1f, 1f, ship.getLocation(), ship.getVelocity());
					Global.getCombatEngine().addFloatingText(ship.getLocation(), "大毅力激活!", 20f, JITTER_COLOR, ship, 0.5f, 1.0f);
				}

				// apply has no frame-time parameter, so the repair timer reads the engine's last
				// frame time.
				float amount = Global.getCombatEngine().getElapsedInLastFrame();
				repairInterval.advance(amount);

				if (repairInterval.intervalElapsed()) {
					// The fraction is interval length divided by 5. For example, a 0.15 s interval
					// gives 0.03, which is 3% of max hull and 3% of each cell's max armor per
					// tick, so ticks spanning about 5 s restore about 100%.
					float repairPercentPerInterval = repairInterval.getIntervalDuration() / DEFAULT_DURATION;

					float maxHull = ship.getMaxHitpoints();
					float currentHull = ship.getHitpoints();
					float hullToRepair = maxHull * repairPercentPerInterval;
					ship.setHitpoints(Math.min(currentHull + hullToRepair, maxHull));

					ArmorGridAPI armorGrid = ship.getArmorGrid();
					if (armorGrid != null) {
						float maxArmorInCell = armorGrid.getMaxArmorInCell();
						// Width and height come from the raw grid array, and reading the height
						// from the first column means the grid must have at least one column.
						int width = armorGrid.getGrid().length;
						int height = armorGrid.getGrid()[0].length;
						for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
								float currentArmor = armorGrid.getArmorValue(x, y);
								float armorToRepair = maxArmorInCell * repairPercentPerInterval;
								// Each cell is capped at maxArmorInCell, so cells that are already
								// full stay unchanged.
								armorGrid.setArmorValue(x, y, Math.min(currentArmor + armorToRepair, maxArmorInCell));
							}
						}
					}
					Global.getCombatEngine().addFloatingText(ship.getLocation(), "修复中...", 15f, JITTER_COLOR, ship, 0.5f, 0.5f);
				}

			} else if (state == State.OUT && wasUsed) {
				// Removes the three zero multipliers as the system winds down, letting damage
				// apply again.
				stats.getHullDamageTakenMult().unmodify(id);
				stats.getArmorDamageTakenMult().unmodify(id);
				stats.getEmpDamageTakenMult().unmodify(id);
				wasUsed = false;
			}

			return;
		}
	}

	/**
	 * Runs when the system ends, clearing the multipliers even if OUT was never reached with
	 * wasUsed set.
	 */
	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getHullDamageTakenMult().unmodify(id);
		stats.getArmorDamageTakenMult().unmodify(id);
		stats.getEmpDamageTakenMult().unmodify(id);
		wasUsed = false;
	}

	public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
		if (system.isOutOfAmmo()) {
			return "无使用次数";
		}
		
		// Any state other than idle gets null, so status text shows only while the system is idle
		// and still has ammo.
		if (system.getState() != ShipSystemAPI.SystemState.IDLE) {
			return null;
		}
		
		float hullLevel = ship.getHullLevel();
		if (hullLevel <= HULL_THRESHOLD) {
			return "准备激活";
		}
		
		return "待机中";
	}

	public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
		// Polled while idle, so the lethal-hit listener is in place before the first use.
		addSystemListener(ship);
		// Any remaining charge makes the system usable.
		return system.getAmmo() > 0 && !system.isOutOfAmmo();
	}

    /**
     * A system in the phase-cloak slot is chosen only if its id matches; otherwise the regular
     * system slot is returned, whatever it holds.
     */
    public static ShipSystemAPI getSystem(ShipAPI ship) {
		ShipSystemAPI system = ship.getPhaseCloak();
		if (system != null && system.getId().equals("Moci_greatdetermination")) {
			return system;
		}
		return ship.getSystem();
	}

    public static void addSystemListener(ShipAPI ship) {
        // Checks for an existing listener by class, so repeated calls each frame still leave one
        // listener per ship.
        if (!ship.hasListenerOfClass(DeterminationListener.class)){
            ship.addListener(new DeterminationListener(ship));
        }
	}
}
