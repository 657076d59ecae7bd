/*
 * Groups five market skill effects, each applying one stat modifier to a governed outpost's market
 * under the caller's id and removing it in unapply with that same id. The level argument is
 * ignored, so each effect is the same at any level, and none returns a per-level description. The
 * outer class holds only constants shared by some of the effects.
 */
package data.campaign.skills;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.LevelBasedEffect;
import com.fs.starfarer.api.characters.MarketSkillEffect;

public class Moci_OmegaAdministrationSkill {
	/**
	 * FLEET_SIZE_BONUS and GROUND_DEFENSE_BONUS are percentages and are not read by the effects
	 * below, which write 0.25 and 1.25 inline, so change both together.
	 */
	public static final float FLEET_SIZE_BONUS = 25f;
	public static final float GROUND_DEFENSE_BONUS = 25f;
	public static final float ACCESSIBILITY_BONUS = 0.25f;
	public static final int DEMAND_REDUCTION = 1;
	public static final float UPKEEP_MULT = 0.75f;

	// 舰队规模加成 +25%
	public static class FleetSize implements MarketSkillEffect {
		@Override
		public void apply(MarketAPI market, String id, float level) {
			// Adds a flat 0.25 to the fleet size multiplier, the +25% in the description; being
			// flat, it adds to other flat bonuses instead of multiplying them.
			market.getStats().getDynamic().getMod("combat_fleet_size_mult")
					.modifyFlat(id, 0.25f, "欧米茄管理");
		}

		@Override
		public void unapply(MarketAPI market, String id) {
			market.getStats().getDynamic().getMod("combat_fleet_size_mult").unmodifyFlat(id);
		}

		@Override
		public String getEffectDescription(float level) {
			return "舰队规模 +25%";
		}

		@Override
		public String getEffectPerLevelDescription() {
			// null means no per-level line, which fits since level is never read.
			return null;
		}

		@Override
		public LevelBasedEffect.ScopeDescription getScopeDescription() {
			return LevelBasedEffect.ScopeDescription.GOVERNED_OUTPOST;
		}
	}

	// 地面防御加成 +25%
	public static class GroundDefense implements MarketSkillEffect {
		@Override
		public void apply(MarketAPI market, String id, float level) {
			// Multiplies ground defenses by 1.25, so 200 becomes 250; the unmodify in unapply
			// clears every modifier kind under this id, not only the multiplier.
			market.getStats().getDynamic().getMod("ground_defenses_mod")
					.modifyMult(id, 1.25f, "欧米茄管理");
		}

		@Override
		public void unapply(MarketAPI market, String id) {
			market.getStats().getDynamic().getMod("ground_defenses_mod").unmodify(id);
		}

		@Override
		public String getEffectDescription(float level) {
			return "地面防御 +25%";
		}

		@Override
		public String getEffectPerLevelDescription() {
			return null;
		}

		@Override
		public LevelBasedEffect.ScopeDescription getScopeDescription() {
			return LevelBasedEffect.ScopeDescription.GOVERNED_OUTPOST;
		}
	}

	// 流通性加成 +25%
	public static class Accessibility implements MarketSkillEffect {
		@Override
		public void apply(MarketAPI market, String id, float level) {
			// Adds ACCESSIBILITY_BONUS flat, so an accessibility of 0.60 becomes 0.85, shown as
			// +25%.
			market.getAccessibilityMod().modifyFlat(id, ACCESSIBILITY_BONUS, "欧米茄管理");
		}

		@Override
		public void unapply(MarketAPI market, String id) {
			market.getAccessibilityMod().unmodifyFlat(id);
		}

		@Override
		public String getEffectDescription(float level) {
			return "流通性 +25%";
		}

		@Override
		public String getEffectPerLevelDescription() {
			return null;
		}

		@Override
		public LevelBasedEffect.ScopeDescription getScopeDescription() {
			return LevelBasedEffect.ScopeDescription.GOVERNED_OUTPOST;
		}
	}

	// 需求减少 -1
	public static class DemandReduction implements MarketSkillEffect {
		@Override
		public void apply(MarketAPI market, String id, float level) {
			// DEMAND_REDUCTION is an int widened to float here, giving a flat 1; unapply removes
			// only the flat part under this id.
			market.getStats().getDynamic().getMod("demand_reduction")
					.modifyFlat(id, DEMAND_REDUCTION, "欧米茄管理");
		}

		@Override
		public void unapply(MarketAPI market, String id) {
			market.getStats().getDynamic().getMod("demand_reduction").unmodifyFlat(id);
		}

		@Override
		public String getEffectDescription(float level) {
			return "需求减少 -1";
		}

		@Override
		public String getEffectPerLevelDescription() {
			return null;
		}

		@Override
		public LevelBasedEffect.ScopeDescription getScopeDescription() {
			return LevelBasedEffect.ScopeDescription.GOVERNED_OUTPOST;
		}
	}

	// 维护费用 -25%
	public static class UpkeepReduction implements MarketSkillEffect {
		@Override
		public void apply(MarketAPI market, String id, float level) {
			// Multiplies upkeep by UPKEEP_MULT, so 1000 becomes 750, the -25% described; unapply
			// removes all modifiers under the id.
			market.getUpkeepMult().modifyMult(id, UPKEEP_MULT, "欧米茄管理");
		}

		@Override
		public void unapply(MarketAPI market, String id) {
			market.getUpkeepMult().unmodify(id);
		}

		@Override
		public String getEffectDescription(float level) {
			return "维护费用 -25%";
		}

		@Override
		public String getEffectPerLevelDescription() {
			return null;
		}

		@Override
		public LevelBasedEffect.ScopeDescription getScopeDescription() {
			return LevelBasedEffect.ScopeDescription.GOVERNED_OUTPOST;
		}
	}
}
