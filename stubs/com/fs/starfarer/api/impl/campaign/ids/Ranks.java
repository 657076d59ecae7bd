// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Ranks
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
}
