// Stand-in: com.fs.starfarer.api.fleet.FleetMemberAPI
package com.fs.starfarer.api.fleet;

public class FleetMemberAPI {
}
