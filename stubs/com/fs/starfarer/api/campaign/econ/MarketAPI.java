// Stand-in: com.fs.starfarer.api.campaign.econ.MarketAPI
package com.fs.starfarer.api.campaign.econ;

public class MarketAPI {
}
