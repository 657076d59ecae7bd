/*
 * Routes AI core commodity ids to the plugins that build their ship officers and colony
 * administrators. Each pick method compares the id against fixed strings and wraps a new plugin
 * instance in a PluginPick at mod-specific priority. The Omega Lexington id gets both an officer
 * and an admin plugin, while the Haro id gets only an officer plugin.
 */
package data.campaign;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.AICoreAdminPlugin;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.BaseCampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignPlugin;

public class Moci_AICoreOfficerCampaignPlugin extends BaseCampaignPlugin {

	/**
	 * Returning false keeps this plugin in the saved game rather than marking it as transient.
	 */
	public boolean isTransient() {
		return false;
	}
	
	@Override
	public PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId) {
		// Calling equals on the constant means a null id simply fails the match instead of
		// throwing.
		if ("Moci_AICore_Haro".equals(commodityId)) {
			return new PluginPick<AICoreOfficerPlugin>(new Moci_HaroAICorePlugin(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
		}
		if ("Moci_AICore_Omega_Lexington".equals(commodityId)) {
			return new PluginPick<AICoreOfficerPlugin>(new Moci_OmegaLexingtonAICorePlugin(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
		}
		// Null means this plugin makes no pick, leaving the id to other campaign plugins.
		return null;
	}
	
	@Override
	public PluginPick<AICoreAdminPlugin> pickAICoreAdminPlugin(String commodityId) {
		if ("Moci_AICore_Omega_Lexington".equals(commodityId)) {
			return new PluginPick<AICoreAdminPlugin>(new Moci_OmegaLexingtonAdminPlugin(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
		}
		return null;
	}
}
