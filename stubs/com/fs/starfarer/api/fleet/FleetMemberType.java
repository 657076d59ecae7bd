// Stand-in: com.fs.starfarer.api.fleet.FleetMemberType
package com.fs.starfarer.api.fleet;

public enum FleetMemberType {
}
