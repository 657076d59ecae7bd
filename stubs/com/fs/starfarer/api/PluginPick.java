// Stand-in for the game's plugin pick (host API): a plugin with the priority it was offered at.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CampaignPlugin;

public class PluginPick<T> {
    public T plugin;
    public CampaignPlugin.PickPriority priority;

    public PluginPick(T plugin, CampaignPlugin.PickPriority priority) {
        this.plugin = plugin;
        this.priority = priority;
    }
}
