// Stand-in: com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageDefenderInteraction
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage;

public class SalvageDefenderInteraction {
}
