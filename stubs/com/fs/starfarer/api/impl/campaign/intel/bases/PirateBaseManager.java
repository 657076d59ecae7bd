// Stand-in for the game's pirate base manager (host API): the memory key that keeps bases out of a system.
package com.fs.starfarer.api.impl.campaign.intel.bases;

public class PirateBaseManager {
    public static final String RECENTLY_USED_FOR_BASE = "$core_recentlyUsedForBase";
}
