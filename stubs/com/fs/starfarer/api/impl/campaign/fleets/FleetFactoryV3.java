// Stand-in: com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3
package com.fs.starfarer.api.impl.campaign.fleets;

public class FleetFactoryV3 {
}
