// Stand-in: com.fs.starfarer.api.campaign.econ.CommoditySpecAPI
package com.fs.starfarer.api.campaign.econ;

public class CommoditySpecAPI {
}
