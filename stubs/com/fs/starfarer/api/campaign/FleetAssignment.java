// Stand-in: com.fs.starfarer.api.campaign.FleetAssignment
package com.fs.starfarer.api.campaign;

public enum FleetAssignment {
}
