// Stand-in: com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity
package com.fs.starfarer.api.impl.campaign.rulecmd;

public class AddRemoveCommodity {
}
