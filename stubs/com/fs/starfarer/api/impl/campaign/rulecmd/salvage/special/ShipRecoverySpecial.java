// Stand-in: com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special;

public class ShipRecoverySpecial {
}
