/*
 * Runs the repair bays for one battle. getInstance stores a single script in the engine's custom
 * data and registers it as a plugin, and getBay lazily gives each ship one Moci_RepairBay. A bay
 * takes drones up to a hull-size capacity; land hides a drone, turns off its collision and pins it
 * to the carrier. Every unpaused frame the script advances each bay, which counts down refit
 * timers, repairs and rearms finished drones, and launches them. If the carrier dies, docked
 * drones are launched at once. Bays of dead carriers are dropped once empty.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 无人机修理舱：每场战斗一个实例（存于引擎customData），管理每艘友舰的修理舱
 * 着陆的无人机停靠在母舰上，整备完成后修复结构、补满弹药并重新放出
 */
public class Moci_RepairBayScript extends BaseEveryFrameCombatPlugin {

    private static final String KEY = "Moci_RepairBayScript";
    // 整备时间（秒）
    public static final float REFIT_TIME = 5f;

    /**
     * Keyed by ship; LinkedHashMap keeps bays advancing in creation order.
     */
    private final Map<ShipAPI, Moci_RepairBay> bays = new LinkedHashMap<>();

    /**
     * 获取本场战斗的修理舱脚本，不存在时创建并加入引擎
     */
    public static Moci_RepairBayScript getInstance(CombatEngineAPI engine) {
        Object existing = engine.getCustomData().get(KEY);
        // Reusing the stored script keeps one plugin per battle; otherwise every call would add
        // another plugin.
        if (existing instanceof Moci_RepairBayScript) return (Moci_RepairBayScript) existing;

        Moci_RepairBayScript script = new Moci_RepairBayScript();
        engine.getCustomData().put(KEY, script);
        engine.addPlugin(script);
        return script;
    }

    public Moci_RepairBay getBay(ShipAPI ship) {
        Moci_RepairBay bay = bays.get(ship);
        if (bay == null) {
            bay = new Moci_RepairBay(ship);
            bays.put(ship, bay);
        }
        return bay;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;

        // An explicit iterator is needed so bays can be removed during the loop.
        for (Iterator<Moci_RepairBay> it = bays.values().iterator(); it.hasNext(); ) {
            Moci_RepairBay bay = it.next();
            bay.advance(amount, engine);
            // 母舰已毁且舱内无机时移除
            if (!bay.ship.isAlive() && bay.docked.isEmpty()) it.remove();
        }
    }

    /**
     * 一艘舰船的修理舱
     */
    public static class Moci_RepairBay {
        private final ShipAPI ship;
        // 停靠中的无人机 -> 剩余整备时间
        private final Map<ShipAPI, Float> docked = new HashMap<>();

        Moci_RepairBay(ShipAPI ship) {
            this.ship = ship;
        }

        public ShipAPI getShip() {
            return ship;
        }

        /**
         * 舱位数按舰船尺寸：护卫舰1，驱逐舰2，巡洋舰3，主力舰4
         */
        private int getCapacity() {
            switch (ship.getHullSize()) {
                case FRIGATE: return 1;
                case DESTROYER: return 2;
                case CRUISER: return 3;
                case CAPITAL_SHIP: return 4;
                // Any other hull size gets 0 slots, so canTake is always false for it.
                default: return 0;
            }
        }

        public boolean canTake() {
            CombatEngineAPI engine = Global.getCombatEngine();
            return ship.isAlive() && engine != null && engine.isEntityInPlay(ship) && docked.size() < getCapacity();
        }

        public boolean isDocked(ShipAPI drone) {
            return docked.containsKey(drone);
        }

        /**
         * 无人机着陆：停靠在母舰上，关闭碰撞并隐藏，开始整备
         * 舱满或母舰不可用时返回false
         */
        public boolean land(ShipAPI drone) {
            // Landing twice just reports success and does not reset the refit timer.
            if (isDocked(drone)) return true;
            if (!canTake()) return false;

            docked.put(drone, REFIT_TIME);
            drone.setCollisionClass(CollisionClass.NONE);
            drone.setAlphaMult(0f);
            // Snapping to the carrier now places the drone at once instead of waiting for the next
            // bay advance.
            holdOnDeck(drone);
            return true;
        }

        void advance(float amount, CombatEngineAPI engine) {
            for (Iterator<Map.Entry<ShipAPI, Float>> it = docked.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<ShipAPI, Float> e = it.next();
                ShipAPI drone = e.getKey();
                // Drones destroyed or no longer in play while docked are dropped without being
                // launched.
                if (!drone.isAlive() || !engine.isEntityInPlay(drone)) {
                    it.remove();
                    continue;
                }
                // Position, velocity and facing are copied every frame so the hidden drone moves
                // with its carrier.
                holdOnDeck(drone);

                // Example: with a 5 second refit and 0.016 second frames, about 313 frames pass
                // before remaining reaches 0.
                float remaining = e.getValue() - amount;
                // 母舰被毁时立即放出（不再整备）
                if (!ship.isAlive()) {
                    launch(drone);
                    it.remove();
                } else if (remaining <= 0f) {
                    refit(drone);
                    launch(drone);
                    it.remove();
                } else {
                    e.setValue(remaining);
                }
            }
        }

        private void holdOnDeck(ShipAPI drone) {
            drone.getLocation().set(ship.getLocation());
            drone.getVelocity().set(ship.getVelocity());
            drone.setFacing(ship.getFacing());
            drone.setAngularVelocity(0f);
        }

        /**
         * 修复结构，补满弹药
         */
        private void refit(ShipAPI drone) {
            drone.setHitpoints(drone.getMaxHitpoints());
            for (WeaponAPI w : drone.getAllWeapons()) {
                if (w.usesAmmo()) w.resetAmmo();
            }
        }

        /**
         * 重新放出：恢复碰撞与显示，像游戏重新放出战机一样换上默认AI
         * （Moci_WingmanAIManager随后清除着陆标记并换回无人机自己的AI）
         */
        private void launch(ShipAPI drone) {
            // Collision is always restored as FIGHTER, whatever it was before landing.
            drone.setCollisionClass(CollisionClass.FIGHTER);
            drone.setAlphaMult(1f);
            drone.resetDefaultAI();
        }
    }
}
