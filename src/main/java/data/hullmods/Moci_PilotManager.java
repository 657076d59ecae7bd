/*
 * Keeps one roster per commander id in the sector's persistent data map, which is created on first
 * access. createSquad replaces a commander's roster wholesale. The getters look a slot up by index
 * and return null, 0 or false when the roster or slot is missing, and log the miss only when quiet
 * is false. addExperience adds to an existing slot and logs a miss.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 机师管理器
 * Pilot rosters keyed by the commander's captain id, kept in the sector's persistent data so they
 * are saved with the game.
 */
public class Moci_PilotManager {

    private static final Logger log = Global.getLogger(Moci_PilotManager.class);

    // 持久化数据键
    public static final String DATA_KEY = "Moci_PilotManager_Rosters";

    /**
     * 名册中的一个机师槽位
     */
    public static class PilotSlot {
        public PersonAPI pilot;
        public String callsign;
        public float experience;
        public boolean assigned;
    }

    /**
     * 一个指挥官的小队名册
     */
    public static class SquadRoster {
        public String squadName;
        /**
         * A slot's index is its position in this list, and getSquadSize returns the list's size.
         */
        public List<PilotSlot> slots = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, SquadRoster> getRosters() {
        Map<String, Object> data = Global.getSector().getPersistentData();
        Object rosters = data.get(DATA_KEY);
        // Anything other than a Map under the key, including nothing, is replaced by a fresh empty
        // map stored back, so later calls share that same instance.
        if (!(rosters instanceof Map)) {
            rosters = new HashMap<String, SquadRoster>();
            data.put(DATA_KEY, rosters);
        }
        return (Map<String, SquadRoster>) rosters;
    }

    /**
     * 为指挥官建立新的名册（已有的会被替换）
     * Each pilot gets the callsign "机师-N" (1-based) and is assigned to its slot.
     */
    public static void createSquad(String commanderId, String squadName, List<PersonAPI> pilots) {
        SquadRoster roster = new SquadRoster();
        roster.squadName = squadName;
        // Slot order follows the pilots list and experience starts at 0. Example: three pilots
        // become 机师-1, 机师-2 and 机师-3 at indexes 0, 1 and 2.
        for (int i = 0; i < pilots.size(); i++) {
            PilotSlot slot = new PilotSlot();
            slot.pilot = pilots.get(i);
            slot.callsign = "机师-" + (i + 1);
            slot.assigned = true;
            roster.slots.add(slot);
        }
        // put overwrites any earlier roster for this commander, dropping its pilots' experience.
        getRosters().put(commanderId, roster);
    }

    /**
     * 获取编队大小，没有名册时为0
     */
    public static int getSquadSize(String commanderId) {
        SquadRoster roster = getRosters().get(commanderId);
        return roster == null ? 0 : roster.slots.size();
    }

    /**
     * quiet: a missing roster is not logged.
     */
    public static String getSquadName(String commanderId, boolean quiet) {
        SquadRoster roster = getRosters().get(commanderId);
        if (roster == null) {
            if (!quiet) log.info("未找到指挥官的小队名册: " + commanderId);
            return null;
        }
        return roster.squadName;
    }

    private static PilotSlot getSlot(String commanderId, int index, boolean quiet) {
        SquadRoster roster = getRosters().get(commanderId);
        // Negative or past-the-end indexes count as missing rather than throwing.
        if (roster == null || index < 0 || index >= roster.slots.size()) {
            if (!quiet) log.info("未找到机师槽位: " + commanderId + " #" + index);
            return null;
        }
        return roster.slots.get(index);
    }

    public static PersonAPI getPilot(String commanderId, int index, boolean quiet) {
        PilotSlot slot = getSlot(commanderId, index, quiet);
        return slot == null ? null : slot.pilot;
    }

    public static String getCallsign(String commanderId, int index, boolean quiet) {
        PilotSlot slot = getSlot(commanderId, index, quiet);
        return slot == null ? null : slot.callsign;
    }

    public static float getExperience(String commanderId, int index, boolean quiet) {
        PilotSlot slot = getSlot(commanderId, index, quiet);
        // A missing slot reads as 0 experience, the same as a fresh pilot.
        return slot == null ? 0f : slot.experience;
    }

    public static boolean isPilotAssigned(String commanderId, int index, boolean quiet) {
        PilotSlot slot = getSlot(commanderId, index, quiet);
        return slot != null && slot.assigned;
    }

    /**
     * 增加机师经验（槽位不存在时忽略）
     */
    public static void addExperience(String commanderId, int index, float amount) {
        // quiet is false here, so adding to a missing slot is logged before being ignored.
        PilotSlot slot = getSlot(commanderId, index, false);
        if (slot != null) {
            // Experience accumulates with no upper bound.
            slot.experience += amount;
        }
    }
}
