// Stand-in for the game's tag ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Tags {
    public static final String STABLE_LOCATION = "stable_location";
}
