/*
 * Drives the flame level of one ship engine that sits on this weapon's mount, as a thruster that
 * brightens for the moves its tags name. The engine is looked up once. After that, each frame
 * builds a target level from the engine controller's flags and the change in angular velocity, and
 * the shown level moves toward that target at one unit per second.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

public class Moci_LRThruster implements EveryFrameWeaponEffectPlugin {
	private float angularVel=0;
	/**
	 * Ship engine within one unit of the weapon; null until found, and stays null when none
	 * matched.
	 */
	ShipEngineControllerAPI.ShipEngineAPI CombinedEngine=null;
	/**
	 * Set when the search finds nothing, so the search is not repeated every frame.
	 */
	private boolean noEngine=false;
	private float engineNowLength=0;
	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		if (engine.isPaused()) {
            return;
        }
		ShipAPI ship = weapon.getShip();
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }
		if (CombinedEngine==null && !noEngine) {
			for (ShipEngineControllerAPI.ShipEngineAPI eng : weapon.getShip().getEngineController().getShipEngines()) {
				if (Misc.getDistance(weapon.getLocation(), eng.getLocation()) < 1f) {
					CombinedEngine = eng;
					// Stores this plugin in the ship's custom data under a key built from the
					// first two characters of the slot id.
					ship.setCustomData(weapon.getSlot().getId().substring(0,2)+"CTBEngine", this);
					engineNowLength=0.4f;
					break;
				}
			}
			if (CombinedEngine == null) {
				noEngine = true;
			}
			// Seeds the previous angular velocity so the first comparison below has a baseline.
			angularVel = ship.getAngularVelocity();
		}
		if (CombinedEngine == null) {
			return;
		}
		if (CombinedEngine.isDisabled()) {
			return;
		}
		ShipEngineControllerAPI Controller = ship.getEngineController();
		float needLength = 0.4f;
		boolean stopTurnLeft = false;
		boolean stopTurnRight = false;
		// A turn that is slowing counts as the opposite turn: previous 10, now 6, sets
		// stopTurnLeft.
		if (angularVel >= 0) {
			if (ship.getAngularVelocity() < angularVel) stopTurnLeft = true;
		} else {
			if (ship.getAngularVelocity() > angularVel) stopTurnRight = true;
		}
		angularVel = ship.getAngularVelocity();
		
		if (ship.getTravelDrive().isActive()) {
			// Travel drive turns the flame off; 0 skips the clamp below, which would otherwise
			// raise it to 0.2.
			needLength = 0.0f;
		} else {
			// Each matching tag adds 0.6 for its move and takes 0.2 for the opposite move. From
			// base 0.4, a TurnLeft thruster reaches 1.0 while turning left and 0.2 while turning
			// right.
			if (weapon.getSpec().hasTag("moci_engine_TurnLeft")) {
				if (Controller.isTurningLeft()||stopTurnRight) needLength+=0.6f;
				if (Controller.isTurningRight()||stopTurnLeft) needLength-=0.2f;
			}
			if (weapon.getSpec().hasTag("moci_engine_TurnRight")) {
				if (Controller.isTurningLeft()||stopTurnRight) needLength-=0.2f;
				if (Controller.isTurningRight()||stopTurnLeft) needLength+=0.6f;
			}
			if (weapon.getSpec().hasTag("moci_engine_Acc")) {
				if (Controller.isAccelerating()) needLength+=0.6f;
				if (Controller.isDecelerating()||Controller.isAcceleratingBackwards()) needLength-=0.2f;
			}
			if (weapon.getSpec().hasTag("moci_engine_Dcc")) {
				if (Controller.isAccelerating()) needLength-=0.2f;
				if (Controller.isDecelerating()||Controller.isAcceleratingBackwards()) needLength+=0.6f;
			}
			if (weapon.getSpec().hasTag("moci_engine_StrafingLeft")) {
				if (Controller.isStrafingRight()) needLength-=0.2f;
				if (Controller.isStrafingLeft()) needLength+=0.6f;
			}
			if (weapon.getSpec().hasTag("moci_engine_StrafingRight")) {
				if (Controller.isStrafingRight()) needLength+=0.6f;
				if (Controller.isStrafingLeft()) needLength-=0.2f;
			}
			needLength = Math.max(0.2f,Math.min(1.0f,needLength));
		}
		// Steps toward the target by amount per frame and snaps once it is within two frames'
		// worth; at amount 0.016, going from 0.4 to 1.0 takes about 37 frames.
		if (Math.abs(engineNowLength - needLength) < amount * 2f) {
			engineNowLength = needLength;
		} else {
			if (needLength - engineNowLength > 0.0f) {
				engineNowLength = engineNowLength + amount;
			} else {
				engineNowLength = engineNowLength - amount;
			}
		}
		ship.getEngineController().setFlameLevel(CombinedEngine.getEngineSlot(), engineNowLength);
	}
}
