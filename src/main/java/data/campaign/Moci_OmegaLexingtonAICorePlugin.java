/*
 * Builds the officer person for the Omega Lexington AI core and writes its personality section for
 * tooltips. It follows the same flow as the Haro plugin: create a person, bind the faction and
 * core id, and fill in the details only when the id matches. The Omega Lexington branch gives
 * level 11, eleven skills, a reckless personality and an admiral rank. Any other id gets only
 * faction and core id. Memory always receives the auto-points multiplier, which is 4 for this core
 * and 1 for others.
 */
package data.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.BaseAICoreOfficerPluginImpl;
import com.fs.starfarer.api.impl.campaign.ids.Personalities;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.Random;

public class Moci_OmegaLexingtonAICorePlugin extends BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {

	@Override
	public PersonAPI createPerson(String aiCoreId, String factionId, Random random) {
		PersonAPI person = Global.getFactory().createPerson();
		person.setFaction(factionId);
		person.setAICoreId(aiCoreId);
		
		// The commodity spec supplies a first name that setFirst replaces below, so the name ends
		// up as the fixed first name with an empty last name.
		CommoditySpecAPI coreSpec = Global.getSettings().getCommoditySpec(aiCoreId);
		int points = 0;
		// Without a match these defaults hold, so no points value is written and the multiplier
		// stored is 1.
		float mult = 1f;
		if ("Moci_AICore_Omega_Lexington".equals(aiCoreId)) {
			person.setPortraitSprite("graphics/portraits/Moci_omega_lexington_portrait.png");
			person.setName(new FullName(coreSpec.getName(), "", FullName.Gender.ANY));
			person.setId("Moci_Omega_Lexington");
			person.getName().setFirst("欧米茄·Lex");
			// 设置等级和属性
			person.getStats().setLevel(11);
			// 超人级AI核心，拥有无与伦比的战术能力
			person.getStats().setSkillLevel("helmsmanship", 2);
			// Ten skills are set to level 2 and energy weapon mastery to level 1, giving eleven
			// skills in all.
			person.getStats().setSkillLevel("combat_endurance", 2);
			person.getStats().setSkillLevel("impact_mitigation", 2);
			person.getStats().setSkillLevel("damage_control", 2);
			person.getStats().setSkillLevel("field_modulation", 2);
			person.getStats().setSkillLevel("target_analysis", 2);
			person.getStats().setSkillLevel("ballistic_mastery", 2);
			person.getStats().setSkillLevel("systems_expertise", 2);
			person.getStats().setSkillLevel("missile_specialization", 2);
			person.getStats().setSkillLevel("gunnery_implants", 2);
			person.getStats().setSkillLevel("energy_weapon_mastery", 1);
			person.setPersonality(Personalities.RECKLESS);
			// The rank is set for a ship officer, and the post is then cleared.
			person.setRankId(Ranks.SPACE_ADMIRAL);
			person.setPostId(null);
			person.getStats().setSkipRefresh(true);
			
			// Points stay 0, so only the multiplier of 4 reaches memory.
			points = 0;
			mult = 4f;
		}
		
		// A zero points value is skipped, so the key appears only when points are nonzero.
		if (points != 0) {
			person.getMemoryWithoutUpdate().set("$autoPointsValue", points);
		}
		person.getMemoryWithoutUpdate().set("$autoPointsMult", mult);
		return person;
	}

	@Override
	public void createPersonalitySection(PersonAPI person, TooltipMakerAPI tooltip) {
		// Both heading colors are taken from the person's faction.
		Color c1 = person.getFaction().getBaseUIColor();
		Color c2 = person.getFaction().getDarkUIColor();
		tooltip.addSectionHeading("鲁莽 — 欧米茄·列克星敦", c1, c2, Alignment.MID, 20f);
		tooltip.addPara("欧米茄·列克星敦是一个极其强大的AI核心，拥有超凡的战术能力。" +
                        "它采用极度激进的作战风格，毫不犹豫地投入战斗，追求压倒性的火力优势。" +
                        "这个AI核心精通各类武器系统，能够最大化发挥舰船的进攻潜力。", 10f);
	}
}
