/*
 * Spawns AI wingmen beside each combat ship that carries the Moci_CombatSquad hull mod, then keeps
 * them in line while the battle runs. On the first unpaused frame, advance copies the pilot roster
 * into the combat engine's custom data. After that, a short timer finds squad ships that have not
 * yet deployed their wingmen. For each squad member, a saved custom ship, a saved config or the
 * member's default variant is spawned, made free to deploy and upkeep, tied to its commander and
 * given a pilot. A slower timer turns on autofire, sends wingmen off once their commander is gone,
 * and can give them an escort order.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatAssignmentType;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.CombatTaskManagerAPI;
import com.fs.starfarer.api.combat.DeployedFleetMemberAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.ai.Moci_CombatSquadAIV2;
import data.hullmods.Moci_CombatSquadOfficierManager;
import data.hullmods.Moci_CombatSquadPilotConfig;
import data.hullmods.Moci_CombatSquadV2;
import data.hullmods.Moci_CustomWingmanManager;
import data.hullmods.Moci_DynamicDataSynchronizer;
import data.hullmods.Moci_PilotManager;
import data.hullmods.Moci_ShipInstanceManager;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class Moci_CombatSquadCombatPlugin extends BaseEveryFrameCombatPlugin {

    /**
     * Randomised period of 0.08 to 0.12 seconds between scans for squad ships that still need
     * their wingmen spawned.
     */
    private IntervalUtil interval = new IntervalUtil(0.08f, 0.12f);
    /**
     * Fixed half-second period for manageFallbackLogic, so autofire, retreat and escort checks do
     * not run every frame.
     */
    private IntervalUtil fallbackLogicInterval = new IntervalUtil(0.5f, 0.5f);

    /**
     * This flag lives in the engine's custom data rather than a field, so the pilot sync runs once
     * for each combat engine.
     */
    private static final String DATA_SYNC_KEY = "Moci_CombatSquad_DataSynced";

    private static final boolean USE_CUSTOM_AI = false;

    private static final boolean ENABLE_FALLBACK_LOGIC = true;

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // While paused, neither timer advances, so no spawns or fallback actions happen.
        if (Global.getCombatEngine().isPaused()) return;

        // The sync must come before any deployment in the same frame, because getPilotsFromManager
        // reads the keys it writes.
        if (!Global.getCombatEngine().getCustomData().containsKey(DATA_SYNC_KEY)) {
            syncPilotDataToCombat();
            Global.getCombatEngine().getCustomData().put(DATA_SYNC_KEY, true);
        }

        interval.advance(amount);

        // Ships are gathered first and spawned afterwards, so that spawning does not add to the
        // engine's ship list while it is being iterated.
        List<ShipAPI> toAdd = new ArrayList<ShipAPI>();

        if (interval.intervalElapsed()) {
            for (ShipAPI ship : Global.getCombatEngine().getShips()) {
                // The deployed flag is the only guard against spawning a second squad for the same
                // ship on a later scan.
                if (ship.getVariant().hasHullMod("Moci_CombatSquad") &&
                    (ship.getCustomData() == null || !ship.getCustomData().containsKey("Moci_CombatSquadDeployed"))) {
                    toAdd.add(ship);
                }
            }

            for (ShipAPI ship : toAdd) {
                deploySquadForShip(ship);
            }
        }

        fallbackLogicInterval.advance(amount);
        if (fallbackLogicInterval.intervalElapsed()) {
            manageFallbackLogic();
        }
    }

    /**
     * Picks the pilot list for the ship, then tries to spawn one wingman per configured squad
     * member. The ship is marked deployed in every outcome, even when no wingman spawns.
     */
    private void deploySquadForShip(ShipAPI ship) {
        Moci_DynamicDataSynchronizer.syncPilotDataForShip(ship);
        List<PersonAPI> officerList = getPilotsFromManager(ship);
        // Falls back first to the squad saved for this fleet member, then to a newly created squad
        // for the hull. This means officerList is normally not empty by the time wingmen are set
        // up.
        if (officerList == null || officerList.isEmpty()) {
            // 兼容旧流程
            officerList = Moci_CombatSquadOfficierManager.getSquadByMemberId(ship.getFleetMember(), ship.getHullSpec());
            if (officerList == null || officerList.isEmpty()) {
                officerList = Moci_CombatSquadOfficierManager.createNewSquad(ship.getHullSpec());
            }
        }

        List<Moci_CombatSquadOfficierManager.SquadMember> squadList = Moci_CombatSquadV2.getSquadConfig(ship);

        if (squadList == null || squadList.isEmpty()) {
            // An empty squad config is still marked, so the ship is not re-examined on every scan.
            ship.setCustomData("Moci_CombatSquadDeployed", true);
            return;
        }

        // index counts only successful spawns, so a skipped or failed wingman does not leave a gap
        // in spawn positions or pilot assignment; slot is the member's own place in the squad,
        // under which its saved custom ship or config is kept.
        int index = 0, slot = 0;
        for (Moci_CombatSquadOfficierManager.SquadMember m : squadList) {
            if (deployWingman(ship, m, slot++, index, officerList)) {
                index++;
            }
        }

        ship.setCustomData("Moci_CombatSquadDeployed", true);
    }

    /**
     * Returns true only when a ship was actually spawned, which is what lets deploySquadForShip
     * advance the pilot index. Source priority is a stored custom ship, then a saved config, then
     * the squad member's own variant.
     */
    private boolean deployWingman(ShipAPI commanderShip, Moci_CombatSquadOfficierManager.SquadMember squadMember, int slot, int index, List<PersonAPI> officerList) {
        PersonAPI captain = commanderShip.getCaptain();
        // Saved custom ships and configs are keyed by the captain's id, so without a real captain
        // only the default variant can be used.
        if (captain == null || captain.isDefault()) {
            // 如果没有船长，使用默认船体配置
            return deployWingmanWithVariant(commanderShip, squadMember.variantId, index, officerList);
        }

        String commanderId = captain.getId();

        // 优先使用保存的自定义舰船
        FleetMemberAPI customShip = Moci_CustomWingmanManager.getStoredCustomShip(commanderId, slot);
        if (customShip != null) {
            // 检查僚舰DP不能超过主舰（僚舰DP = 可回收补给）
            int commanderDP = (int) commanderShip.getFleetMember().getHullSpec().getSuppliesToRecover();
            int wingmanDP = (int) customShip.getHullSpec().getSuppliesToRecover();

            if (wingmanDP > commanderDP) {
                // DP超限，不部署僚舰
                return false;
            }

            return deployCustomWingman(commanderShip, customShip, index, officerList);
        }

        // 使用已保存的配置
        Moci_CustomWingmanManager.CustomWingmanShip customConfig = Moci_CustomWingmanManager.getCustomWingmanShip(commanderId, slot);
        // A saved config carries its own deploymentPoints rather than a hull spec, so that number
        // is compared directly with the commander's truncated value.
        if (customConfig != null) {
            // 检查DP限制
            int commanderDP = (int) commanderShip.getFleetMember().getHullSpec().getSuppliesToRecover();
            int wingmanDP = customConfig.deploymentPoints;

            if (wingmanDP > commanderDP) {
                // DP超限，不部署僚舰
                return false;
            }

            return deployWingmanWithVariant(commanderShip, customConfig.variantId, index, officerList);
        }

        // 都没有就用默认船体
        return deployWingmanWithVariant(commanderShip, squadMember.variantId, index, officerList);
    }

    /**
     * Builds a fresh fleet member from the stored ship's variant and spawns that new member, not
     * the stored one. Deployment messages are re-enabled on success, on a null spawn and on an
     * exception.
     */
    private boolean deployCustomWingman(ShipAPI commanderShip, FleetMemberAPI customShip, int index, List<PersonAPI> officerList) {
        CombatFleetManagerAPI manager = Global.getCombatEngine().getFleetManager(commanderShip.getOwner());

        manager.setSuppressDeploymentMessages(true);
        try {
            // 创建新的舰队成员
            FleetMemberAPI freshShip = Global.getFactory().createFleetMember(FleetMemberType.SHIP, customShip.getVariant());

            // 复制舰船名称（如果有）
            if (customShip.getShipName() != null) {
                freshShip.setShipName(customShip.getShipName());
            }

            // The offset angle is facing − 90 + 210 for the first wingman and facing − 90 + 330
            // for all later ones, at the escort distance. With facing 90, the first wingman sits
            // at 210° and every later one at 330°.
            ShipAPI s = manager.spawnFleetMember(freshShip,
                Vector2f.add(commanderShip.getLocation(),
                (Vector2f) Misc.getUnitVectorAtDegreeAngle(Misc.normalizeAngle(
                commanderShip.getFacing() - 90f + (index == 0 ? 7 : 11) * 30f)).scale(Moci_CombatSquadAIV2.getEscortIdeal()), null),
                commanderShip.getFacing(), 0f);
            manager.setSuppressDeploymentMessages(false);

            // A null spawn returns false, so the slot is skipped and the index is not consumed.
            if (s == null) return false;

            setupWingman(s, commanderShip, index, officerList);
            return true;
        } catch (Exception e) {
            // Any exception counts as a failed spawn, after the message suppression is undone.
            manager.setSuppressDeploymentMessages(false);
            return false;
        }
    }

    private boolean deployWingmanWithVariant(ShipAPI commanderShip, String variantId, int index, List<PersonAPI> officerList) {
        CombatFleetManagerAPI manager = Global.getCombatEngine().getFleetManager(commanderShip.getOwner());

        manager.setSuppressDeploymentMessages(true);
        // Uses the same placement formula as deployCustomWingman, but spawns directly from a
        // variant id.
        ShipAPI s = manager.spawnShipOrWing(variantId, Vector2f.add(commanderShip.getLocation(), (Vector2f) Misc.getUnitVectorAtDegreeAngle(Misc.normalizeAngle(
                    commanderShip.getFacing() - 90f + (index == 0 ? 7 : 11) * 30f)).scale(Moci_CombatSquadAIV2.getEscortIdeal()), null), commanderShip.getFacing());
        manager.setSuppressDeploymentMessages(false);

        if (s != null) {
            setupWingman(s, commanderShip, index, officerList);
            return true;
        }
        return false;
    }

    /**
     * The fleet member stats are scaled by zero, so the wingman adds no deployment cost, recovery
     * supplies or monthly supplies. The commander reference stored here is what
     * manageFallbackLogic reads to find wingmen.
     */
    private void setupWingman(ShipAPI wingman, ShipAPI commander, int index, List<PersonAPI> officerList) {
        // 僚舰不消耗部署点和补给
        if (wingman.getFleetMember() != null) {
            FleetMemberAPI member = wingman.getFleetMember();

            member.getStats().getDynamic().getMod("deployment_points_mod").modifyMult("MociCombatSquad", 0f);
            member.getStats().getSuppliesToRecover().modifyMult("MociCombatSquad", 0f);
            member.getStats().getSuppliesPerMonth().modifyMult("MociCombatSquad", 0f);
        }

        // 使用 CustomData 来存储指挥官，这样可以直接获取 ShipAPI 对象
        wingman.setCustomData("Moci_WingmanCommander", commander);

        // Travel drive is skipped in simulation, where the wingman is left to act at once.
        if (!Global.getCombatEngine().isSimulation()) {
            wingman.turnOnTravelDrive(10f);
        }

        // 分配机师
        if (index < officerList.size()) {
            // Pilots are taken by spawn index. If there are fewer pilots than wingmen, the extra
            // wingmen keep whatever captain they spawned with.
            PersonAPI pilot = officerList.get(index);
            wingman.setCaptain(pilot);
        }
    }

    /**
     * 将机师数据同步到战斗引擎的 CustomData（只在战斗开始时执行一次；机师系统与动态机师都开启时）
     */
    private void syncPilotDataToCombat() {
        // Does nothing unless both the pilot system and dynamic pilots are enabled. In that case
        // getPilotsFromManager finds no size key, and deploySquadForShip falls back to the legacy
        // squad lookup.
        if (!Moci_CombatSquadPilotConfig.isPilotSystemEnabled() || !Moci_CombatSquadPilotConfig.useDynamicPilots()) return;
        try {
            for (ShipAPI ship : Global.getCombatEngine().getShips()) {
                if (!ship.getVariant().hasHullMod("Moci_CombatSquad")) continue;

                PersonAPI captain = ship.getCaptain();
                if (captain != null && !captain.isDefault()) {
                    String commanderId = captain.getId();
                    String instanceId = Moci_ShipInstanceManager.getInstanceId(ship);

                    // 获取编队大小
                    int squadSize = Moci_PilotManager.getSquadSize(commanderId);
                    // A commander with no squad slots writes no keys at all, so later reads for
                    // that instance id see a size of zero.
                    if (squadSize <= 0) continue;

                    // 同步编队名字
                    String squadName = Moci_PilotManager.getSquadName(commanderId, true);
                    if (squadName != null) {
                        // Data is keyed by the ship's instance id, as getPilotsFromManager reads it.
                        Global.getCombatEngine().getCustomData().put("moci_combatSquad_squadName_" + instanceId, squadName);
                    }

                    // 同步编队大小
                    Global.getCombatEngine().getCustomData().put("moci_combatSquad_squadSize_" + instanceId, squadSize);

                    // 同步每个槽位的数据
                    for (int i = 0; i < squadSize; i++) {
                        PersonAPI pilot = Moci_PilotManager.getPilot(commanderId, i, true);
                        String callsign = Moci_PilotManager.getCallsign(commanderId, i, true);
                        float experience = Moci_PilotManager.getExperience(commanderId, i, true);
                        boolean assigned = Moci_PilotManager.isPilotAssigned(commanderId, i, true);

                        // Slots with no pilot get no keys, but the size key still counts them.
                        // Readers must therefore expect gaps.
                        if (pilot != null) {
                            Global.getCombatEngine().getCustomData().put("moci_combatSquad_pilot_" + i + "_" + instanceId, pilot);
                            Global.getCombatEngine().getCustomData().put("moci_combatSquad_callsign_" + i + "_" + instanceId, callsign);
                            Global.getCombatEngine().getCustomData().put("moci_combatSquad_exp_" + i + "_" + instanceId, experience);
                            Global.getCombatEngine().getCustomData().put("moci_combatSquad_assigned_" + i + "_" + instanceId, assigned);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指挥官的机师列表（从 CustomData）
     */
    private List<PersonAPI> getPilotsFromManager(ShipAPI ship) {
        // Rebuilds the pilot list from the keys written by syncPilotDataToCombat. Missing slots
        // are skipped, so the list is compacted: with size 3 and slot 1 empty, it returns [slot 0,
        // slot 2], and the second wingman gets slot 2's pilot.
        try {
            PersonAPI captain = ship.getCaptain();
            if (captain == null || captain.isDefault()) return null;

            // 通过 Moci_ShipInstanceManager 获取唯一 instance ID
            String instanceId = Moci_ShipInstanceManager.getInstanceId(ship);
            if (instanceId == null) return null;

            // 从 CustomData 获取编队大小
            Object squadSizeObj = Global.getCombatEngine().getCustomData().get("moci_combatSquad_squadSize_" + instanceId);
            int squadSize = (squadSizeObj instanceof Integer) ? (Integer) squadSizeObj : 0;
            if (squadSize <= 0) return null;

            // 从 CustomData 获取每个槽位的机师
            List<PersonAPI> pilots = new ArrayList<PersonAPI>();
            for (int i = 0; i < squadSize; i++) {
                String pilotKey = "moci_combatSquad_pilot_" + i + "_" + instanceId;
                Object pilotObj = Global.getCombatEngine().getCustomData().get(pilotKey);

                if (pilotObj instanceof PersonAPI) {
                    pilots.add((PersonAPI) pilotObj);
                }
            }

            // Returns null instead of an empty list, which is the condition deploySquadForShip
            // checks before using its fallback.
            return pilots.isEmpty() ? null : pilots;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取机师代号（从 CustomData）
     */
    private String getPilotCallsign(ShipAPI ship, int index) {
        // Reads a synced callsign for a slot. A missing key, a non-string value, an empty string
        // or any exception all give the numbered default, so index 0 yields the label ending in 1.
        try {
            String instanceId = Moci_ShipInstanceManager.getInstanceId(ship);
            if (instanceId != null) {
                // 从 CustomData 获取代号
                String callsignKey = "moci_combatSquad_callsign_" + index + "_" + instanceId;
                Object callsignObj = Global.getCombatEngine().getCustomData().get(callsignKey);
                if (callsignObj instanceof String) {
                    String callsign = (String) callsignObj;
                    return (callsign != null && !callsign.isEmpty()) ? callsign : "机师-" + (index + 1);
                }
            }
        } catch (Exception e) {
            // 忽略错误
        }
        return "机师-" + (index + 1);
    }

    /**
     * 回退逻辑：开启自动开火、强制撤退和护航分配
     */
    private void manageFallbackLogic() {
        // Only ships carrying the commander key set in setupWingman are handled. Any exception
        // aborts the pass for the remaining ships until the next half-second tick.
        try {
            boolean enableEscortAssignment = Moci_bounty_plugin.isEscortAssignmentEnabled();

            for (ShipAPI ship : Global.getCombatEngine().getShips()) {
                if (ship.getCustomData() == null || !ship.getCustomData().containsKey("Moci_WingmanCommander")) continue;

                // 确保自动开火为开启状态（只执行一次）
                if (!ship.getCustomData().containsKey("Moci_AutoFireConfirmed")) {
                    List<WeaponGroupAPI> weaponGroups = ship.getWeaponGroupsCopy();
                    for (int i = 0; i < weaponGroups.size(); i++) {
                        if (!weaponGroups.get(i).isAutofiring()) {
                            ship.giveCommand(ShipCommand.TOGGLE_AUTOFIRE, null, i);
                        }
                    }
                    ship.setCustomData("Moci_AutoFireConfirmed", true);
                }

                // 直接获取 ShipAPI 对象的引用
                Object commanderObj = ship.getCustomData().get("Moci_WingmanCommander");
                if (!(commanderObj instanceof ShipAPI)) continue;

                ShipAPI commander = (ShipAPI) commanderObj;

                // A commander that is dead or has become a hulk counts as gone, just like a
                // missing one.
                boolean commanderUnavailable = (commander == null || !commander.isAlive() || commander.isHulk());

                if (commanderUnavailable && ship.isAlive() && !ship.isHulk()) {
                    if (!ship.getCustomData().containsKey("Moci_ForcedRetreat")) {
                        ship.setCustomData("Moci_ForcedRetreat", true);
                    }
                    // The wingman is set to retreat and moved to a far-off point in the same tick.
                    // The continue also skips escort handling for it.
                    ship.setRetreating(true, false);
                    ship.getLocation().set(0, -10000000);
                    continue;
                }

                // Escort orders depend on a setting read once per pass from Moci_bounty_plugin.
                if (ship.isAlive() && !ship.isHulk() && !commanderUnavailable && enableEscortAssignment) {
                    CombatFleetManagerAPI fleetManager = Global.getCombatEngine().getFleetManager(ship.getOwner());
                    if (fleetManager == null) continue;

                    CombatTaskManagerAPI taskManager = fleetManager.getTaskManager(false);
                    if (taskManager == null) continue;

                    CombatFleetManagerAPI.AssignmentInfo assignment = taskManager.getAssignmentFor(ship);
                    // An order is only created when the wingman has no assignment, so an existing
                    // order is never replaced.
                    if (assignment == null) {
                        DeployedFleetMemberAPI commanderDeployed = fleetManager.getDeployedFleetMember(commander);
                        if (commanderDeployed == null) continue;

                        // A light escort order is created on the commander's deployed member and
                        // then given to the wingman. If either deployed member cannot be found,
                        // nothing is given.
                        CombatFleetManagerAPI.AssignmentInfo escortAssignment = taskManager.createAssignment(
                            CombatAssignmentType.LIGHT_ESCORT,
                            commanderDeployed,
                            false
                        );

                        DeployedFleetMemberAPI wingmanDeployed = fleetManager.getDeployedFleetMember(ship);
                        if (wingmanDeployed != null) {
                            taskManager.giveAssignment(wingmanDeployed, escortAssignment, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
