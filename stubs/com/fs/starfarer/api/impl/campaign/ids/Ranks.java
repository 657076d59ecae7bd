// Stand-in for the game's rank and post ids (host API).
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
    public static final String SPACE_LIEUTENANT = "spaceLieutenant", SPACE_CAPTAIN = "spaceCaptain", SPACE_ADMIRAL = "spaceAdmiral";
    public static final String POST_ADMINISTRATOR = "administrator";
}
