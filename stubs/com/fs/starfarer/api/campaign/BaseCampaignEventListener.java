// Stand-in: com.fs.starfarer.api.campaign.BaseCampaignEventListener
package com.fs.starfarer.api.campaign;

public abstract class BaseCampaignEventListener {
}
