// Stand-in for the game's officer personality ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Personalities {
    public static final String STEADY = "steady", RECKLESS = "reckless";
}
