// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Commodities
package com.fs.starfarer.api.impl.campaign.ids;

public class Commodities {
}
