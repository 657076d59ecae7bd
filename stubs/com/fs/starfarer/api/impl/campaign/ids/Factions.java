// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Factions
package com.fs.starfarer.api.impl.campaign.ids;

public class Factions {
}
