// Stand-in for the game's commodity spec (host API): display name; plain defaults the host can set.
package com.fs.starfarer.api.campaign.econ;

public class CommoditySpecAPI {
    private String name;

    public CommoditySpecAPI(String id) { this.name = id; }

    public String getName() { return name; }
}
