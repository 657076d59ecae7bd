// Stand-in: com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3
package com.fs.starfarer.api.impl.campaign.fleets;

public class FleetParamsV3 {
}
