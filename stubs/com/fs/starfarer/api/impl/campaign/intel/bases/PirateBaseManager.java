// Stand-in: com.fs.starfarer.api.impl.campaign.intel.bases.PirateBaseManager
package com.fs.starfarer.api.impl.campaign.intel.bases;

public class PirateBaseManager {
}
