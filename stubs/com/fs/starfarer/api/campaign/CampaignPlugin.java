// Stand-in: com.fs.starfarer.api.campaign.CampaignPlugin
package com.fs.starfarer.api.campaign;

public interface CampaignPlugin {
}
