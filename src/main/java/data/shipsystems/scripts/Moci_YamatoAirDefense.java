/*
 * Ship system that, while on, adds 25% range to ballistic and energy weapons and every 0.1 seconds
 * fires a "flak" projectile from the next SYSTEM-type slot on the hull, cycling through those
 * slots in order.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.ArrayList;
import java.util.List;

public class Moci_YamatoAirDefense extends BaseShipSystemScript {

	IntervalUtil interval = new IntervalUtil(0.1f,0.1f);

	/**
	 * Filled on the first apply call from the hull's SYSTEM slots and kept for the life of the
	 * instance.
	 */
	List<WeaponSlotAPI> slots=null;
	int currentSlotIndex = 0;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		stats.getBallisticWeaponRangeBonus().modifyPercent(id, 25f);
		stats.getEnergyWeaponRangeBonus().modifyPercent(id, 25f);
		if(stats.getEntity() instanceof ShipAPI){
			ShipAPI ship=(ShipAPI)stats.getEntity();
			if(slots==null){
				slots=new ArrayList<>();
				for(WeaponSlotAPI slot:ship.getHullSpec().getAllWeaponSlotsCopy()){
					if(slot.getWeaponType()== WeaponAPI.WeaponType.SYSTEM){
						slots.add(slot);
					}
				}
			}
			interval.advance(Global.getCombatEngine().getElapsedInLastFrame());
			// With no SYSTEM slots nothing fires; otherwise the index wraps, so three slots fire
			// 0, 1, 2, 0 and so on.
			if(interval.intervalElapsed()&&!slots.isEmpty()){
				WeaponSlotAPI slot=slots.get(currentSlotIndex);
				// The projectile takes the ship's velocity and points along the slot's mid-arc
				// angle.
				Global.getCombatEngine().spawnProjectile(ship,null,"flak",slot.computePosition(ship),slot.computeMidArcAngle(ship),ship.getVelocity());
				currentSlotIndex++;
				if(currentSlotIndex>=slots.size()){
					currentSlotIndex=0;
				}
			}
		}
	}
	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getBallisticWeaponRangeBonus().unmodify(id);
		stats.getEnergyWeaponRangeBonus().unmodify(id);
	}
	/**
	 * Index 0 shows the range bonus text; other indices return null.
	 */
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			return new StatusData("射程增加 25%", false);
		}
		return null;
	}
}
