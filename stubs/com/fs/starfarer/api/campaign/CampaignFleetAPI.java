// Stand-in: com.fs.starfarer.api.campaign.CampaignFleetAPI
package com.fs.starfarer.api.campaign;

public class CampaignFleetAPI {
}
