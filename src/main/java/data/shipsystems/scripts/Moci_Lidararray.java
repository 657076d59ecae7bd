/*
 * Ship system script that runs each frame the system is on. It adds the frame's elapsed combat
 * seconds to a timer in the ship's custom data. It then calls run on every decorative laser
 * controller in the ship's laser table, passing the effect level, the current facing and the sweep
 * arc. unapply deletes the timer rather than zeroing it, so the next activation starts again from
 * zero. The laser table lives in the same custom data, is created lazily by getDecoWeapons, and is
 * filled by whatever code registers lasers into it.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.weapons.Moci_DecoLaserFacingController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 激光雷达阵列系统脚本
 *
 * 系统开启期间：
 * 1. 驱动舰上登记的装饰激光（Moci_DecoLaserFacingController）扫动并开火
 * 2. 在舰船 custom data 的 LIDAR_BUFF_DURATION 里记录系统开启后经过的秒数（Moci_BlinkerEffect 读取），关闭时清除
 */
public class Moci_Lidararray extends BaseShipSystemScript {

    /**
     * Custom-data key for the per-ship laser table; any code that registers lasers must use the
     * same key or its lasers are never driven.
     */
    public static final String DECO_WEAPONS_KEY = "Moci_Lidararray_DecoWeapons";
    public static final String LIDAR_BUFF_KEY = "LIDAR_BUFF_DURATION";
    // 装饰激光扫动的角度
    public static final float ROTATE_ARC = 10f;

    /**
     * 每艘舰一张表：槽位坐标 -> 该处的装饰激光，存在舰船 custom data 里，第一次取时创建。
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<Moci_DecoLaserFacingController>> getDecoWeapons(ShipAPI ship) {
        Object data = ship.getCustomData().get(DECO_WEAPONS_KEY);
        // A stored value that is not a Map (absent, or some other type) is replaced by a fresh
        // table, so callers never receive null.
        if (data instanceof Map) {
            return (Map<String, List<Moci_DecoLaserFacingController>>) data;
        }
        // LinkedHashMap keeps slots in the order they were first registered, so lasers are driven
        // in that order each frame.
        Map<String, List<Moci_DecoLaserFacingController>> map = new LinkedHashMap<>();
        ship.setCustomData(DECO_WEAPONS_KEY, map);
        return map;
    }

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Only ships hold the custom data used here, so any other entity is ignored.
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ShipAPI ship = (ShipAPI) stats.getEntity();

        // buff计时：系统开启后累计的秒数
        Object buff = ship.getCustomData().get(LIDAR_BUFF_KEY);
        // A missing or non-Float value counts as 0; for example, a stored 1.5 plus a 0.016 s frame
        // gives 1.516.
        float duration = (buff instanceof Float ? (Float) buff : 0f) + Global.getCombatEngine().getElapsedInLastFrame();
        ship.setCustomData(LIDAR_BUFF_KEY, duration);

        // 驱动所有装饰激光
        for (List<Moci_DecoLaserFacingController> lasers : getDecoWeapons(ship).values()) {
            for (Moci_DecoLaserFacingController laser : lasers) {
                // The facing is read on every call, so the sweep follows the ship's heading as it
                // turns.
                laser.run(effectLevel, ship.getFacing(), ROTATE_ARC);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Removing the key lets the instanceof check in apply fall back to 0 on the next
        // activation.
        if (stats.getEntity() instanceof ShipAPI) {
            ((ShipAPI) stats.getEntity()).removeCustomData(LIDAR_BUFF_KEY);
        }
    }
}
