// Stand-in for the game's campaign plugin (host API): offers plugin picks at a priority.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

public interface CampaignPlugin {
    enum PickPriority { LOWEST, CORE_GENERAL, CORE_SPECIFIC, MOD_GENERAL, MOD_SPECIFIC, MOD_SET, HIGHEST }

    boolean isTransient();
    PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId);
    PluginPick<AICoreAdminPlugin> pickAICoreAdminPlugin(String commodityId);
}
