package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;
import java.util.Map;

/**
 * 动态机师数据同步器
 * 把指挥官的机师名册同步到战斗引擎的 CustomData
 */
public class Moci_DynamicDataSynchronizer {

    /**
     * Only with the pilot system on and dynamic pilots in use: a commander (a real captain) without
     * a roster gets one made from its hull's squad, then the roster is put into the engine's custom
     * data under the ship's instance id, where the combat plugin reads it.
     */
    public static void syncPilotDataForShip(ShipAPI ship) {
        if (!Moci_CombatSquadPilotConfig.isPilotSystemEnabled() || !Moci_CombatSquadPilotConfig.useDynamicPilots()) return;

        PersonAPI captain = ship.getCaptain();
        // Default captains never get a roster; only a real officer's id keys one.
        if (captain == null || captain.isDefault()) return;
        String commanderId = captain.getId();

        // 没有名册时按舰船类型生成新的小队
        FleetMemberAPI member = ship.getFleetMember();
        // A squad is created only once per commander; later calls see a non-zero size and reuse
        // the roster.
        if (Moci_PilotManager.getSquadSize(commanderId) <= 0 && member != null) {
            List<PersonAPI> pilots = Moci_CombatSquadOfficierManager.createNewSquad(member);
            // An empty pilot list creates no roster, so the size check below returns early.
            if (!pilots.isEmpty()) {
                // An unnamed ship falls back to its hull name, e.g. hull "X" gives the squad name
                // "X小队".
                String name = member.getShipName() != null ? member.getShipName() : member.getHullSpec().getHullName();
                Moci_PilotManager.createSquad(commanderId, name + "小队", pilots);
            }
        }

        // Read again because a roster may have just been created.
        int squadSize = Moci_PilotManager.getSquadSize(commanderId);
        if (squadSize <= 0) return;

        String instanceId = Moci_ShipInstanceManager.getInstanceId(ship);
        Map<String, Object> data = Global.getCombatEngine().getCustomData();
        String squadName = Moci_PilotManager.getSquadName(commanderId, true);
        if (squadName != null) {
            data.put("moci_combatSquad_squadName_" + instanceId, squadName);
        }
        // Keys end in the instance id, e.g. slot 0 of instance "m1" is stored as
        // "moci_combatSquad_pilot_0_m1".
        data.put("moci_combatSquad_squadSize_" + instanceId, squadSize);

        // 同步每个槽位的数据
        for (int i = 0; i < squadSize; i++) {
            PersonAPI pilot = Moci_PilotManager.getPilot(commanderId, i, true);
            // A null pilot writes nothing for that slot, so values already stored under its keys
            // stay as they were.
            if (pilot == null) continue;
            data.put("moci_combatSquad_pilot_" + i + "_" + instanceId, pilot);
            data.put("moci_combatSquad_callsign_" + i + "_" + instanceId, Moci_PilotManager.getCallsign(commanderId, i, true));
            data.put("moci_combatSquad_exp_" + i + "_" + instanceId, Moci_PilotManager.getExperience(commanderId, i, true));
            data.put("moci_combatSquad_assigned_" + i + "_" + instanceId, Moci_PilotManager.isPilotAssigned(commanderId, i, true));
        }
    }
}
