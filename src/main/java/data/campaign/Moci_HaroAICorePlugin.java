/*
 * Builds the officer person for the Haro AI core and writes its personality section for tooltips.
 * createPerson makes a fresh person and ties it to the faction and core id. Only when the id
 * matches the Haro core does it add the portrait, name, level 7, seven skills, a steady
 * personality and a captain rank. Any other id leaves the person bare apart from faction and core
 * id. Both paths end by storing an auto-points multiplier in the person's memory: 2.5 for Haro, 1
 * otherwise.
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

public class Moci_HaroAICorePlugin extends BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {

	@Override
	public PersonAPI createPerson(String aiCoreId, String factionId, Random random) {
		PersonAPI person = Global.getFactory().createPerson();
		person.setFaction(factionId);
		person.setAICoreId(aiCoreId);
		
		// FullName takes first name, last name and gender; the spec name given as first name below
		// is overwritten by setFirst, so only the empty last name survives from that call.
		CommoditySpecAPI coreSpec = Global.getSettings().getCommoditySpec(aiCoreId);
		// Defaults for an id that is not Haro: no points value is written and the multiplier stays
		// 1.
		int points = 0;
		float mult = 1f;
		if ("Moci_AICore_Haro".equals(aiCoreId)) {
			person.setPortraitSprite("graphics/portraits/Moci_haro_Base.png");
			person.setName(new FullName(coreSpec.getName(), "", FullName.Gender.ANY));
			person.setId("Moci_Haro");
			person.getName().setFirst("哈罗");
			// 设置等级和属性
			person.getStats().setLevel(7);
			// 高级AI核心，强大的战术协调能力
			person.getStats().setSkillLevel("helmsmanship", 2);
			// Six skills are set to level 2 and target analysis to level 1.
			person.getStats().setSkillLevel("combat_endurance", 2);
			person.getStats().setSkillLevel("impact_mitigation", 2);
			person.getStats().setSkillLevel("damage_control", 2);
			person.getStats().setSkillLevel("field_modulation", 2);
			person.getStats().setSkillLevel("point_defense", 2);
			person.getStats().setSkillLevel("target_analysis", 1);
			person.setPersonality(Personalities.STEADY);
			person.setRankId(Ranks.SPACE_CAPTAIN);
			person.setPostId(null);
			person.getStats().setSkipRefresh(true);
			
			// Points stay 0, so the check below writes no points value and only the 2.5 multiplier
			// is stored.
			points = 0;
			mult = 2.5f;
		}
		
		// Zero counts as unset, so the points key is written only for a nonzero value.
		if (points != 0) {
			person.getMemoryWithoutUpdate().set("$autoPointsValue", points);
		}
		person.getMemoryWithoutUpdate().set("$autoPointsMult", mult);
		return person;
	}

	@Override
	public void createPersonalitySection(PersonAPI person, TooltipMakerAPI tooltip) {
		// Heading colors come from the person's faction, so the section follows that faction's UI
		// palette.
		Color c1 = person.getFaction().getBaseUIColor();
		Color c2 = person.getFaction().getDarkUIColor();
		tooltip.addSectionHeading("哈罗", c1, c2, Alignment.MID, 20f);
		tooltip.addPara("哈罗AI核心具有友好的个性和出色的战术协调能力。" +
                        "它会冷静的执行任何命令，能够有效保护舰船并支援友军。", 10f);
	}
}
