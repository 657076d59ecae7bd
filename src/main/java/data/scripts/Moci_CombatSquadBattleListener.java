/*
 * After a battle won by the player's side, totals the fleet points of enemy members from the
 * snapshot that are no longer in their fleets. It turns that total into experience at
 * EXP_PER_FLEET_POINT per point. The experience is split evenly across every pilot in the rosters
 * of distinct captains on Moci_CombatSquad ships in the player fleet.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import data.hullmods.Moci_PilotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * CombatSquad 机师经验：玩家一方获胜的战斗结束后，小队机师获得经验
 */
public class Moci_CombatSquadBattleListener extends BaseCampaignEventListener {

    // 每击毁一点敌方舰队点数获得的经验（由所有机师平分）
    public static final float EXP_PER_FLEET_POINT = 10f;

    public Moci_CombatSquadBattleListener() {
        // The mod plugin adds the listener to the sector itself.
        super(false);
    }

    @Override
    public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (battle == null || !battle.isPlayerInvolved() || primaryWinner == null || !battle.isOnPlayerSide(primaryWinner)) return;

        // 敌方被击毁舰船的舰队点数：战斗开始时的快照中已不在舰队里的成员
        float destroyedFP = 0f;
        for (CampaignFleetAPI fleet : battle.getNonPlayerSideSnapshot()) {
            List<FleetMemberAPI> remaining = fleet.getFleetData().getMembersListCopy();
            for (FleetMemberAPI member : fleet.getFleetData().getSnapshot()) {
                // Counts any snapshot member that is absent from the fleet's current member list.
                if (!remaining.contains(member)) {
                    destroyedFP += member.getFleetPointCost();
                }
            }
        }
        // With no fleet points lost, no experience is given and nothing is logged.
        if (destroyedFP <= 0f) return;

        // 玩家舰队中有机师名册的小队指挥官
        List<String> commanders = new ArrayList<>();
        int pilotCount = 0;
        for (FleetMemberAPI member : Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy()) {
            if (!member.getVariant().hasHullMod("Moci_CombatSquad")) continue;
            PersonAPI captain = member.getCaptain();
            if (captain == null || captain.isDefault()) continue;
            int size = Moci_PilotManager.getSquadSize(captain.getId());
            // Each commander id is counted once, so its roster is never paid twice.
            if (size <= 0 || commanders.contains(captain.getId())) continue;
            commanders.add(captain.getId());
            pilotCount += size;
        }
        if (pilotCount == 0) return;

        // Example: 30 FP gives 300 experience; with squads of 3 and 2 pilots, each of the 5 pilots
        // gets 60.
        float share = destroyedFP * EXP_PER_FLEET_POINT / pilotCount;
        for (String commanderId : commanders) {
            for (int i = 0; i < Moci_PilotManager.getSquadSize(commanderId); i++) {
                Moci_PilotManager.addExperience(commanderId, i, share);
            }
        }
        Global.getLogger(Moci_CombatSquadBattleListener.class).info("【CombatSquad经验】击毁 " + destroyedFP + " FP，每名机师获得经验 " + share);
    }
}
