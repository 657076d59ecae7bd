/*
 * Steers a drone back to the nearest repair bay that has room and lands it there. Each frame,
 * advance returns early once the bay holds the drone. It switches to another bay through
 * Moci_LandingSequence.searchForLand when the current one is gone or full, and clears the ship AI
 * when no bay is left. Otherwise it turns toward the carrier with a proportional rule and then
 * accelerates or brakes, using stopping distance. Once inside the carrier's collision radius,
 * bay.land takes the drone.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

/**
 * Zero无人机返航着陆AI：飞向修理舱所在的友舰，抵达后着陆并等待整备
 * 目标不可用时另找一艘；无处可去时放弃（AI置空，由Moci_WingmanAIManager恢复默认AI）
 */
public class Moci_LandingAI implements ShipAIPlugin {

    // 转向角小于此值时加速
    private static final float ACCELERATE_ANGLE = 30f;
    // 期望角速度 = 角度差 * 此系数
    private static final float TURN_GAIN = 3f;

    private final ShipAPI ship;
    private final ShipAIConfig config;
    private Moci_RepairBayScript.Moci_RepairBay bay;

    public Moci_LandingAI(ShipAPI ship, ShipwideAIFlags flags, ShipAIConfig config, Moci_RepairBayScript.Moci_RepairBay bay) {
        this.ship = ship;
        // A null config is replaced so getConfig never returns null.
        this.config = config != null ? config : new ShipAIConfig();
        this.bay = bay;
    }

    @Override
    public void advance(float amount) {
        // 已停靠：由修理舱处理
        if (bay != null && bay.isDocked(ship)) return;

        // 目标失效时重新寻找
        if (bay == null || !bay.canTake()) {
            bay = Moci_LandingSequence.searchForLand(ship);
            if (bay == null) {
                ship.setShipAI(null);
                return;
            }
        }

        ShipAPI carrier = bay.getShip();
        float dist = MathUtils.getDistance(ship.getLocation(), carrier.getLocation());

        // 进入母舰碰撞半径即着陆
        if (dist <= carrier.getCollisionRadius()) {
            // If the bay refuses the landing, for example because it filled up meanwhile, the
            // target is dropped so the next frame searches again.
            if (!bay.land(ship)) bay = null;
            return;
        }

        // 转向母舰
        float angle = VectorUtils.getAngle(ship.getLocation(), carrier.getLocation());
        float rotation = MathUtils.getShortestRotation(ship.getFacing(), angle);
        // Example: 20 degrees off gives a desired rate of 60; the drone turns left while its
        // angular velocity is below that and right while it is above.
        float desiredTurn = rotation * TURN_GAIN;
        if (ship.getAngularVelocity() < desiredTurn) {
            ship.giveCommand(ShipCommand.TURN_LEFT, null, 0);
        } else if (ship.getAngularVelocity() > desiredTurn) {
            ship.giveCommand(ShipCommand.TURN_RIGHT, null, 0);
        }

        // 朝向大致对准时加速；来得及刹停的距离内减速
        float speed = ship.getVelocity().length();
        float decel = Math.max(1f, ship.getMutableStats().getDeceleration().getModifiedValue());
        // v squared over 2a: at speed 200 and deceleration 100 the drone needs 200 units to stop,
        // so braking starts 200 units outside the collision radius. The deceleration is floored at
        // 1 so this never divides by zero.
        float stoppingDist = speed * speed / (2f * decel);
        if (dist - carrier.getCollisionRadius() <= stoppingDist) {
            ship.giveCommand(ShipCommand.DECELERATE, null, 0);
        } else if (Math.abs(rotation) < ACCELERATE_ANGLE) {
            ship.giveCommand(ShipCommand.ACCELERATE, null, 0);
        } else {
            ship.giveCommand(ShipCommand.DECELERATE, null, 0);
        }
    }

    @Override
    public ShipAIConfig getConfig() {
        return config;
    }
}
