/*
 * Builds the colony administrator person for the Omega Lexington core, which the campaign plugin
 * supplies through its admin pick. The name comes straight from the commodity spec, and the
 * portrait is shared with the officer version. The rank is cleared and the administrator post set,
 * then three skills are assigned at level 1.
 */
package data.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreAdminPlugin;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.impl.campaign.ids.Skills;

public class Moci_OmegaLexingtonAdminPlugin implements AICoreAdminPlugin {
	@Override
	public PersonAPI createPerson(String aiCoreId, String factionId, long seed) {
		PersonAPI person = Global.getFactory().createPerson();
		person.setFaction(factionId);
		person.setAICoreId(aiCoreId);
		// Unlike the officer plugin, nothing later renames the person, so the spec name stays as
		// the first name.
		String coreName = Global.getSettings().getCommoditySpec(aiCoreId).getName();
		person.setName(new FullName(coreName, "", FullName.Gender.ANY));

		// Admin reuses the officer core's portrait
		person.setPortraitSprite("graphics/portraits/Moci_omega_lexington_portrait.png");
		// A null rank together with the administrator post marks this person as an administrator
		// rather than a fleet officer.
		person.setRankId(null);
		person.setPostId(Ranks.POST_ADMINISTRATOR);

		// Administrator skills
		person.getStats().setSkillLevel(Skills.INDUSTRIAL_PLANNING, 1);
		person.getStats().setSkillLevel(Skills.HYPERCOGNITION, 1);
		person.getStats().setSkillLevel("Moci_OmegaAdministrationSkill", 1);

		return person;
	}
}
