// Stand-in for the game's base campaign plugin (host API): picks nothing by default.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

public class BaseCampaignPlugin implements CampaignPlugin {
    public boolean isTransient() { return true; }
    public PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId) { return null; }
    public PluginPick<AICoreAdminPlugin> pickAICoreAdminPlugin(String commodityId) { return null; }
}
