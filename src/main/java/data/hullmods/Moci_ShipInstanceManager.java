package data.hullmods;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

/**
 * 舰船实例ID管理
 */
public class Moci_ShipInstanceManager {

    /**
     * 获取舰船实例的唯一ID
     * The fleet member id stays the same for the ship across battles; a ship without a fleet
     * member falls back to its combat ship id.
     */
    public static String getInstanceId(ShipAPI ship) {
        if (ship == null) return null;
        FleetMemberAPI member = ship.getFleetMember();
        // A null ship yields a null id.
        return member != null ? member.getId() : ship.getId();
    }
}
