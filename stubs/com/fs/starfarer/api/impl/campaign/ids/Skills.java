// Stand-in for the game's skill ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Skills {
    public static final String INDUSTRIAL_PLANNING = "industrial_planning", HYPERCOGNITION = "hypercognition";
}
