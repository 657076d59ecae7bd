// Stand-in for the game's commodity spec (host API): id and display name; plain defaults the host can set.
package com.fs.starfarer.api.campaign.econ;

public class CommoditySpecAPI {
    private final String id;
    private String name;

    public CommoditySpecAPI(String id) { this.id = id; this.name = id; }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
