// Stand-in: com.fs.starfarer.api.combat.DeployedFleetMemberAPI
package com.fs.starfarer.api.combat;

public class DeployedFleetMemberAPI {
}
