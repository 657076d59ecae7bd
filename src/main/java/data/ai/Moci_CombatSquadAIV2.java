package data.ai;

/**
 * 战斗小队僚舰AI参数
 */
public class Moci_CombatSquadAIV2 {

    // 僚舰与指挥官保持的理想护航距离
    private static final float ESCORT_IDEAL = 400f;

    /**
     * The distance a wingman keeps from its commander; wingmen are also spawned this far away.
     */
    public static float getEscortIdeal() {
        // A fixed 400 units, whatever the hull size of either ship.
        return ESCORT_IDEAL;
    }
}
