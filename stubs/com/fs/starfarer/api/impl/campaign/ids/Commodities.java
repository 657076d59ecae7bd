// Stand-in for the game's commodity ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Commodities {
    public static final String CREW = "crew", SUPPLIES = "supplies", FUEL = "fuel", HEAVY_MACHINERY = "heavy_machinery";
}
