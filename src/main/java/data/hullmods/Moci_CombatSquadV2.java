package data.hullmods;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;

import java.util.List;

/**
 * 战斗小队配置查询
 */
public class Moci_CombatSquadV2 {

    /**
     * 获取舰船对应的小队配置
     * The squad is looked up the same way createNewSquad does: by the D-parent hull id, else the
     * hull id. Returns null when the hull has no squad.
     */
    public static List<Moci_CombatSquadOfficierManager.SquadMember> getSquadConfig(ShipAPI ship) {
        ShipHullSpecAPI spec = ship.getHullSpec();
        // Damaged (D) hulls resolve to their parent's squad entry; a null parent falls back to the
        // hull's own id.
        String hullId = spec.getDParentHullId();
        if (hullId == null) {
            hullId = spec.getHullId();
        }
        return Moci_CombatSquadOfficierManager.SQUAD_CONFIGS.get(hullId);
    }
}
