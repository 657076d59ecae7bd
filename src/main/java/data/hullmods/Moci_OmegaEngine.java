/*
 * Combat hull mod that adds full hard-flux dissipation and faster ballistic projectiles, and
 * raises every weapon's base range to at least 1000. Fighters launched by the ship each get a
 * generated AI-core captain with fixed skills, a reckless personality and the launching fleet's
 * faction. During combat a per-ship listener picks a random engine every 0.1 to 0.2 seconds and
 * spawns a short-lived rotating, fading sprite there. The listener adds the particle plugins, and
 * each particle expires on its own after four seconds.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import java.awt.Color;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class Moci_OmegaEngine extends BaseHullMod {
	
	private final static Color Engine_color = new Color(170,147,255,255);
	
	public static final int HARD_FLUX_DISSIPATION_PERCENT = 100;
	/**
	 * Not final, and the fourth description value is built from it, so the tooltip follows any
	 * change to it.
	 */
	public static float PROJECTILE_SPEED_BONUS = 50f;
	
	public static final float MIN_WEAPON_RANGE = 1000f;
	
	@Override
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		// Adds 1 to the fraction of hard flux that dissipates, which the description shows as
		// 100%.
		stats.getHardFluxDissipationFraction().modifyFlat(id, 1f);
		stats.getBallisticProjectileSpeedMult().modifyPercent(id, PROJECTILE_SPEED_BONUS);
	}
	
	@Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		if (index == 0) return "100%";
		// Both these values are fixed text that matches MIN_WEAPON_RANGE.
		if (index == 1) return "1000";
		if (index == 2) return "1000";
		// With the default of 50 this gives "50%".
		if (index == 3) return "" + (int)PROJECTILE_SPEED_BONUS + "%";
		return null;
	}
	
	@Override
	public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) {
		String aiCoreId = "alpha_core";
		PersonAPI aiCore = Global.getFactory().createPerson();
		
		// 从舰船获取正确的派系ID
		String factionId = "player";
		// Walks fleet member, fleet data, fleet and faction, stopping at the first null, so
		// fighters without a fleet keep "player".
		if (ship != null && ship.getFleetMember() != null && 
		    ship.getFleetMember().getFleetData() != null && 
		    ship.getFleetMember().getFleetData().getFleet() != null &&
		    ship.getFleetMember().getFleetData().getFleet().getFaction() != null) {
			factionId = ship.getFleetMember().getFleetData().getFleet().getFaction().getId();
		}
		
		aiCore.setFaction(factionId);
		aiCore.setAICoreId(aiCoreId);
		aiCore.setPortraitSprite("graphics/portraits/portrait_ai2b.png");
		aiCore.getStats().setLevel(7);
		
		// 设置基础技能（2级）
		aiCore.getStats().setSkillLevel("target_analysis", 2);
		aiCore.getStats().setSkillLevel("helmsmanship", 2);
		aiCore.getStats().setSkillLevel("field_modulation", 2);
		aiCore.getStats().setSkillLevel("missile_specialization", 2);
		aiCore.getStats().setSkillLevel("combat_endurance", 2);
		
		// 设置特殊精英技能（1级）
		aiCore.getStats().setSkillLevel("cybernetic_augmentation", 1);
		aiCore.getStats().setSkillLevel("phase_corps", 1);
		
		// 设置为鲁莽性格
		aiCore.setPersonality("reckless");
		aiCore.setRankId(Ranks.SPACE_CAPTAIN);
		aiCore.setPostId(null);
		fighter.setCaptain(aiCore);
		
		// 如果拥有导弹专精，为导弹武器重置弹药
		if (aiCore.getStats().hasSkill("missile_specialization")) {
			for (WeaponAPI weapon : fighter.getAllWeapons()) {
				if (weapon.getType() == WeaponAPI.WeaponType.MISSILE) {
					weapon.resetAmmo();
				}
			}
		}
	}
	
	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		ship.addListener(new OmegaEngineRangeModifier());
	}
	
	public static class OmegaEngineRangeModifier implements WeaponBaseRangeModifier {
		@Override
		public float getWeaponBaseRangePercentMod(ShipAPI ship, WeaponAPI weapon) {
			return 0f;
		}
		
		@Override
		public float getWeaponBaseRangeMultMod(ShipAPI ship, WeaponAPI weapon) {
			return 1f;
		}
		
		@Override
		public float getWeaponBaseRangeFlatMod(ShipAPI ship, WeaponAPI weapon) {
			// Uses the spec's range, so a weapon below the floor gets the gap as a flat bonus: 700
			// gives +300, reaching 1000, while 1200 gets 0.
			float baseRange = weapon.getSpec().getMaxRange();
			if (baseRange < MIN_WEAPON_RANGE) {
				return MIN_WEAPON_RANGE - baseRange;
			}
			return 0f;
		}
	}
	
	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		if (Global.getCombatEngine() == null) {
			return;
		}
		
		// The class check means only one particle listener is added per ship, though this runs
		// every frame.
		if (ship.isAlive() && !ship.hasListenerOfClass(Moci_Omega_engine_particallistener.class)) {
			ship.addListener(new Moci_Omega_engine_particallistener(ship));
		}
	}

	private class Moci_Omega_engine_particallistener  implements AdvanceableListener{
			private final ShipAPI ship;
			private final Vector2f shipVelocity = new Vector2f();
			private final IntervalUtil interv = new IntervalUtil(0.1f,0.2f);
			private final WeightedRandomPicker<ShipEngineControllerAPI.ShipEngineAPI> engines = new WeightedRandomPicker();

			public Moci_Omega_engine_particallistener(ShipAPI ship){
				this.ship = ship;

			}

			@Override
			public void advance(float amount) {
				// When the ship dies or becomes a hulk, the listener removes itself, which stops
				// new particles.
				if (ship.isAlive() && !ship.isHulk()){
					shipVelocity.set(ship.getVelocity()); //舰船速度
					//待选引擎
					for (ShipEngineControllerAPI.ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
						engines.add(engine);
					}
					interv.advance(amount);
					// The empty check keeps pick from running on a ship with no engines.
					if (interv.intervalElapsed() && !engines.isEmpty()){
						Vector2f engineLoc = engines.pick().getLocation();
						CombatEngineAPI engine = Global.getCombatEngine();
						engine.addLayeredRenderingPlugin(new Moci_Omega_engine_partical_1(ship, engineLoc,new Vector2f(shipVelocity)));
					}
						engines.clear();

				} else {
					ship.removeListenerOfClass(this.getClass());
				}
			}
	}


	private class Moci_Omega_engine_partical_1 extends BaseCombatLayeredRenderingPlugin {
		private final ShipAPI ship;
		private final Vector2f engine_location;
		private final Vector2f shipVelocity;
		private CombatEngineAPI engine;
		/**
		 * A fixed four-second interval, so its first elapse marks the particle's end of life.
		 */
		private final IntervalUtil interv = new IntervalUtil(4f, 4f);
		private final Random random = new Random();
		private final SpriteAPI particleSprite = Global.getSettings().getSprite("fx","Moci_engine_partical");
		private final float particleSize;
		private float rotate_1 = 0f;
		/**
		 * Alpha in percent, lowered by 25 per second, reaches under 3 after about 3.9 seconds and
		 * is then held at 0, just before the four-second expiry.
		 */
		private float fadeout1 = 100f;
		private boolean should_expired = false;
		private Vector2f shiplocation = new Vector2f();
			public Moci_Omega_engine_partical_1(ShipAPI ship, Vector2f engine_location, Vector2f shipVelocity){
				this.ship = ship;
				this.engine_location = engine_location;
				this.shipVelocity = shipVelocity;
				this.layer = CombatEngineLayers.UNDER_SHIPS_LAYER;
				// Size is drawn once, from 20 up to 30.
				this.particleSize = 20f + random.nextFloat() * 10f;
			}

			public boolean shouldPause(){
				// The engine is null until the first advance sets it, so the particle holds still
				// until then.
				return engine == null || engine.isPaused() || !engine.isEntityInPlay(ship);
			}
			@Override
			public float getRenderRadius() {
				// Maximal radius, so the engine never skips the particle by distance from the
				// view.
				return Float.MAX_VALUE;
			}

			@Override
			public boolean isExpired() {
				return should_expired;
			}

			@Override
			public void advance(float amount) {
			engine = Global.getCombatEngine();
				// The lifetime timer advances before the pause check, so a particle still expires
				// on schedule while its rotation and fade are held.
				interv.advance(amount);
				if (interv.intervalElapsed()) {
					should_expired = true;
				}
				if (ship != null) {
					shiplocation.set(ship.getLocation());
				}
				if (shouldPause()) return;

				// Spins 15 degrees per second of unpaused time.
				rotate_1 += 15f * amount;
				if (fadeout1 < 3f) {
					fadeout1 = 0f;
				} else {
					fadeout1 -= 25f * amount;
				}
			}

			@Override
			public void render(CombatEngineLayers layer, ViewportAPI viewport) {
				particleSprite.setAdditiveBlend();
				particleSprite.setSize(particleSize, particleSize);
				particleSprite.setColor(Engine_color);
				particleSprite.setAngle(rotate_1);
				particleSprite.setAlphaMult(fadeout1/100f);
				// Drawn at the engine location captured when the particle was created, with no
				// offset from ship movement applied.
				particleSprite.renderAtCenter(engine_location.x, engine_location.y);
			}



	}

}
