// Stand-in: com.fs.starfarer.api.campaign.BaseCampaignPlugin
package com.fs.starfarer.api.campaign;

public abstract class BaseCampaignPlugin {
}
