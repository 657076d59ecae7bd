package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.Map;

/**
 * 自定义僚舰管理器
 * The player's saved wingman choices per commander (captain id) and slot, kept in the sector's
 * persistent data: a stored ship under STORED_SHIPS_KEY, a saved variant config under CONFIGS_KEY,
 * each a map keyed "commanderId_slotIndex".
 */
public class Moci_CustomWingmanManager {

    public static final String STORED_SHIPS_KEY = "Moci_CustomWingman_StoredShips";
    public static final String CONFIGS_KEY = "Moci_CustomWingman_Configs";

    /**
     * 保存的僚舰配置
     */
    public static class CustomWingmanShip {
        public int deploymentPoints;
        public String variantId;

        public CustomWingmanShip(int deploymentPoints, String variantId) {
            this.deploymentPoints = deploymentPoints;
            this.variantId = variantId;
        }
    }

    private static String getSlotKey(String commanderId, int index) {
        // Example: commander "p1", slot 0 gives the key "p1_0".
        return commanderId + "_" + index;
    }

    private static Object getSaved(String dataKey, String commanderId, int index) {
        Object map = Global.getSector().getPersistentData().get(dataKey);
        // A missing entry, or one that is not a map, yields null instead of failing, so a new game
        // reads as having no saved wingmen.
        return map instanceof Map ? ((Map<?, ?>) map).get(getSlotKey(commanderId, index)) : null;
    }

    /**
     * 获取保存的自定义舰船，没有时返回null
     */
    public static FleetMemberAPI getStoredCustomShip(String commanderId, int index) {
        Object ship = getSaved(STORED_SHIPS_KEY, commanderId, index);
        // A value of another type counts as absent.
        return ship instanceof FleetMemberAPI ? (FleetMemberAPI) ship : null;
    }

    /**
     * 获取保存的僚舰配置，没有时返回null
     */
    public static CustomWingmanShip getCustomWingmanShip(String commanderId, int index) {
        Object config = getSaved(CONFIGS_KEY, commanderId, index);
        return config instanceof CustomWingmanShip ? (CustomWingmanShip) config : null;
    }
}
