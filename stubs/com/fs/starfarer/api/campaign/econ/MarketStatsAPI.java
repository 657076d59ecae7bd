// Stand-in for the game's market stats (host API): the dynamic stats that market effects modify.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.DynamicStatsAPI;

public class MarketStatsAPI {
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    public DynamicStatsAPI getDynamic() { return dynamic; }
}
