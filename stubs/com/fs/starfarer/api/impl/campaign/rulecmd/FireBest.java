// Stand-in: com.fs.starfarer.api.impl.campaign.rulecmd.FireBest
package com.fs.starfarer.api.impl.campaign.rulecmd;

public class FireBest {
}
