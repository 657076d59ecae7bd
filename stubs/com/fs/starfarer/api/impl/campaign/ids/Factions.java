// Stand-in for the game's faction ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Factions {
    public static final String NEUTRAL = "neutral";
}
