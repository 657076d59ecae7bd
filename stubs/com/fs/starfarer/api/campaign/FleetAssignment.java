// Stand-in for the game's fleet assignment kinds (host API).
package com.fs.starfarer.api.campaign;

public enum FleetAssignment {
    /**
     * Only some of the game's assignment kinds are here, and code that names another one, such as
     * RAID_SYSTEM, will not compile against this stub.
     */
    PATROL_SYSTEM, ORBIT_PASSIVE, ORBIT_AGGRESSIVE, HOLD, GO_TO_LOCATION, GO_TO_LOCATION_AND_DESPAWN, DEFEND_LOCATION, ATTACK_LOCATION, FOLLOW, INTERCEPT
}
