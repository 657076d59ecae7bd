/*
 * Steers a weapon-slot engine so its flame points and fires according to the ship's movement
 * orders. Each frame, advance reads the engine controller's accelerate, strafe and turn flags into
 * a command vector. It mixes a translation part and a rotation part, weighted by how far the first
 * fire point sits from the ship centre, and turns the sum into a target angle clamped to the slot
 * arc plus a target flame level. A proportional step eases the current angle and flame toward
 * those targets, the weapon is turned to match, and every renderer gets the same flame level.
 * Setup runs once, on the first frame the ship is alive, and registers the renderers with the
 * combat engine.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI.ShipEngineAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.weapons.render.Moci_EngineRender;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class Moci_VectorEngineController_Small implements EveryFrameWeaponEffectPlugin {

    // 基础配置
    private static final Color DEFAULT_ENGINE_COLOR = new Color(43, 149, 255, 195);
    /**
     * These multipliers are handed unchanged to each renderer when it is created.
     */
    private static final float ENGINE_LENGTH_MULT = 1.5f;
    private static final float ENGINE_WIDTH_MULT = 2.0f;
    private static final float GLOW_SIZE_MULT = 1.0f;

    // PID控制器参数
    private static final float ANGLE_CONTROL_GAIN = 2.0f;
    /**
     * Each frame a value moves by error × gain × amount, so with gain 3 at amount 1/60 the flame
     * closes 5% of its remaining gap per frame.
     */
    private static final float FLAME_CONTROL_GAIN = 3.0f;

    // 物理参数
    private static final float DEFAULT_ROTATION_WEIGHT = 0.4f;
    /**
     * Degrees of slack beyond half the slot arc; a thrust direction past this is switched off
     * rather than clamped.
     */
    private static final float DEFAULT_ERR_TOLERANCE = 10.0f;
    /**
     * At or below this flame level the renderers are turned off; above it, the level is remapped
     * into the range from this value to 1.
     */
    private static final float MIN_FLAME_LEVEL = 0.05f;

    // 状态变量
    private boolean initialized = false;
    /**
     * Holds one renderer per turret fire offset, filled on the first frame. It stays empty if the
     * ship has no engine controller or no non-null engine.
     */
    private List<Moci_EngineRender> renders = new ArrayList<>();
    private WeaponAPI controlledWeapon;
    /**
     * First fire point in ship-local coordinates, with ship facing rotated to zero; used as the
     * lever arm for turning thrust.
     */
    private Vector2f weaponLocalPosition;

    // 预计算常量
    private float slotArc;
    /**
     * Both offsets take the slot angle; all angles here are relative to ship facing, not world
     * angles.
     */
    private float slotAngleOffset;
    private float weaponAngleOffset;
    /**
     * Share of the thrust budget given to rotation, from 0.05 to 0.95 (or 0.4 for a tiny collision
     * radius); translation gets the remainder.
     */
    private float rotationWeight;

    // 控制状态
    private float currentAngle;
    /**
     * The current values are what is shown on screen, while the targets are rewritten each frame
     * by calculateThrustCommand; the angle is in degrees relative to ship facing.
     */
    private float currentFlameLevel;
    private float targetAngle;
    private float targetFlameLevel;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // Paused frames are skipped so the proportional steps do not advance.
        if (engine == null || engine.isPaused()) return;

        ShipAPI ship = weapon.getShip();
        // With a missing or dead ship all state stays frozen.
        if (ship == null || !ship.isAlive()) return;

        // 初始化
        if (!initialized) {
            // Setup waits for the first live frame because the local fire point is computed from
            // the ship's current position and facing.
            controlledWeapon = weapon;
            initializeVectorEngines(engine, weapon, ship);
            initialized = true;
        }

        // 计算控制命令
        Vector3f shipMotionCmd = getShipMotionCommand(ship);
        // This must run before updateEngineWithPID, which reads the targets it sets.
        calculateThrustCommand(shipMotionCmd, ship);

        // PID控制
        updateEngineWithPID(amount);

        // 应用控制
        weapon.setCurrAngle(ship.getFacing() + currentAngle);
        // The weapon angle is absolute, so the facing-relative current angle is added to ship
        // facing.
        updateEngineRenders();
    }

    /**
     * 初始化矢量渲染器
     */
    private void initializeVectorEngines(CombatEngineAPI engine, WeaponAPI weapon, ShipAPI ship) {
        // 预加载精灵
        SpriteAPI glowSprite = Global.getSettings().getSprite("fx", "engineglow32b");
        // Sprites are fetched once and shared by all renderers.
        SpriteAPI flameSprite = Global.getSettings().getSprite("fx", "MBSglowOutline");
        SpriteAPI circleSprite = Global.getSettings().getSprite("fx", "MBSEngineglowCricleNothing");

        // 计算槽位信息
        slotArc = weapon.getSlot().getArc();
        slotAngleOffset = weapon.getSlot().getAngle();
        weaponAngleOffset = weapon.getSlot().getAngle();

        // 获取引擎位置
        List<Vector2f> firePoints = weapon.getSpec().getTurretFireOffsets();
        // With no fire offsets the lever arm is the ship centre, so rotation thrust is always zero
        // and rotationWeight drops to 0.05.
        if (firePoints.size() > 0) {
            weaponLocalPosition = getLocalPosition(firePoints.get(0), weapon, ship);
        } else {
            // 备用位置：舰船中心
            weaponLocalPosition = new Vector2f(0, 0);
        }

        rotationWeight = calculateRotationWeight(weaponLocalPosition, ship);

        // 初始化PID
        currentAngle = weaponAngleOffset;
        currentFlameLevel = 0f;
        targetAngle = weaponAngleOffset;
        targetFlameLevel = 0f;

        // Returning here leaves renders empty: later frames still turn the weapon but draw no
        // flame.
        if (ship.getEngineController() == null) return;

        ShipEngineAPI templateEngine = getTemplateEngine(ship);
        if (templateEngine == null) return;

        // 创建渲染器 - 每个开火点一个渲染器
        // One renderer per fire point, all driven by the same angle and flame level.
        for (int i = 0; i < firePoints.size(); i++) {
            Moci_EngineRender render = new Moci_EngineRender(
                ship,
                templateEngine,
                weapon,
                glowSprite,
                flameSprite,
                circleSprite,
                CombatEngineLayers.UNDER_SHIPS_LAYER,
                CombatEngineLayers.UNDER_SHIPS_LAYER,
                true
            );

            // 设置渲染参数
            render.setFirePointIndex(i);
            render.setGlowSizeMult(GLOW_SIZE_MULT);
            render.setLengthMult(ENGINE_LENGTH_MULT);
            render.setWidthMult(ENGINE_WIDTH_MULT);
            Color engineColor = DEFAULT_ENGINE_COLOR;
            // The template engine's hue is kept, but alpha is forced to the default colour's
            // alpha.
            if (templateEngine.getEngineColor() != null) {
                engineColor = new Color(templateEngine.getEngineColor().getRed(), templateEngine.getEngineColor().getGreen(), templateEngine.getEngineColor().getBlue(), DEFAULT_ENGINE_COLOR.getAlpha());
            }
            render.setColorOverride(engineColor);

            // The plugin is registered for drawing and also kept in the list so
            // updateEngineRenders can drive it.
            engine.addLayeredRenderingPlugin(render);
            renders.add(render);
        }
    }

    /**
     * 从引擎控制器获取移动命令
     */
    private Vector3f getShipMotionCommand(ShipAPI ship) {
        // Each component is -1, 0 or 1: x is forward/back, y is strafe and z is turn. Forward wins
        // over backward, while opposite strafe or turn flags cancel to 0.
        float acceX = 0;
        float acceY = 0;
        float acceZ = 0;

        // 主引擎推进和转向
        ShipEngineControllerAPI controller = ship.getEngineController();
        if (controller.isAccelerating()) {
            acceX = 1f; // 前进
        } else if (controller.isAcceleratingBackwards()) {
            acceX = -1f; // 后退
        }
        if (controller.isStrafingLeft()) {
            acceY = 1f; // 左横移
        }
        if (controller.isStrafingRight()) {
            acceY -= 1f; // 右横移
        }
        if (controller.isTurningLeft()) {
            acceZ = 1f; // 左转
        }
        if (controller.isTurningRight()) {
            acceZ -= 1f; // 右转
        }
        return new Vector3f(acceX, acceY, acceZ);
    }

    /**
     * 计算推力控制命令
     */
    private void calculateThrustCommand(Vector3f shipMotionCmd, ShipAPI ship) {
        // With no orders the engine returns to the slot centre and the flame dies down.
        if (isZeroVector(shipMotionCmd)) {
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 计算旋转推力
        Vector2f rotationThrust = calculateRotationThrust(shipMotionCmd.z);

        // 计算平移推力
        Vector2f translationThrust = new Vector2f(
            shipMotionCmd.x * (1.0f - rotationWeight),
            shipMotionCmd.y * (1.0f - rotationWeight)
        );

        // 合成总推力
        Vector2f totalThrust = new Vector2f(
            rotationThrust.x + translationThrust.x,
            rotationThrust.y + translationThrust.y
        );

        // 零推力处理
        if (isZeroVector(totalThrust)) {
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 方向排除机制
        float angle = VectorUtils.getFacing(totalThrust);
        // Example: forward only, weight 0.4 and no turn gives thrust (0.6, 0) at angle 0. For a
        // slot at 180 with arc 90, angleFromCenter is 180, which is over 45 + 10, so the flame is
        // cut.
        float angleFromCenter = Math.abs(MathUtils.getShortestRotation(slotAngleOffset, angle));

        // 如果推力方向超出槽位弧度一半加误差容忍，则完全关闭推进
        if (angleFromCenter > (slotArc / 2.0f + DEFAULT_ERR_TOLERANCE)) {
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 正常控制流程：在安全范围内限制角度并控制火焰
        targetAngle = limitAngleToArc(angle, slotAngleOffset, slotArc);

        // The magnitude can exceed 1. Forward plus strafe at weight 0.4 gives about 0.85, and
        // adding a full rotation vector of length 0.4 can push it past 1, hence the clamp.
        float thrustMagnitude = (float) Math.sqrt(totalThrust.x * totalThrust.x + totalThrust.y * totalThrust.y);
        targetFlameLevel = Math.min(thrustMagnitude, 1.0f);
    }

    /**
     * 计算旋转推力
     */
    private Vector2f calculateRotationThrust(float rotationCmd) {
        // Without a turn order rotation contributes nothing.
        if (Math.abs(rotationCmd) < 0.001f) {
            return new Vector2f(0, 0);
        }

        // The lever arm is rotated 90° and signed by the turn order; e.g. arm (0, 10) with a left
        // turn gives (-10, 0). It is then scaled to length rotationWeight, and a zero-length arm
        // leaves (0, 0).
        Vector2f thrust = new Vector2f(
            -rotationCmd * weaponLocalPosition.y,
            rotationCmd * weaponLocalPosition.x
        );

        float length = thrust.length();
        if (length > 0.001f) {
            thrust.x = thrust.x / length * rotationWeight;
            thrust.y = thrust.y / length * rotationWeight;
        }

        return thrust;
    }

    /**
     * 使用PID算法更新引擎
     */
    private void updateEngineWithPID(float amount) {
        // 角度PID控制
        float angleError = MathUtils.getShortestRotation(currentAngle, targetAngle);
        // The step follows the shortest rotation; at gain 2 and amount 1/60, a 30° error moves 1°
        // this frame.
        float angleChange = angleError * ANGLE_CONTROL_GAIN * amount;
        currentAngle = normalizeAngle(currentAngle + angleChange);

        // 火焰强度PID控制
        float flameError = targetFlameLevel - currentFlameLevel;
        float flameChange = flameError * FLAME_CONTROL_GAIN * amount;
        // The flame is kept within 0..1 even if the target overshoots.
        currentFlameLevel = Math.max(0f, Math.min(1f, currentFlameLevel + flameChange));
    }

    /**
     * 更新渲染器
     */
    private void updateEngineRenders() {
        // 低于MIN_FLAME_LEVEL时完全关闭引擎
        boolean shouldRender = currentFlameLevel > MIN_FLAME_LEVEL;

        for (Moci_EngineRender render : renders) {
            render.setActive(shouldRender);
            if (shouldRender) {
                // Example: a level of 0.5 is sent as 0.05 + 0.5 × 0.95 = 0.525, so any visible
                // flame starts at 0.05.
                render.overrideEngineLevel(MIN_FLAME_LEVEL + currentFlameLevel * (1f - MIN_FLAME_LEVEL));
            }
        }
    }

    // 辅助工具函数
    private ShipEngineAPI getTemplateEngine(ShipAPI ship) {
        // The first non-null ship engine supplies the template used for each renderer and its
        // colour.
        for (ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
            if (engine != null) return engine;
        }
        return null;
    }

    private Vector2f getLocalPosition(Vector2f firePoint, WeaponAPI weapon, ShipAPI ship) {
        // 将开火点世界坐标转换为舰船局部坐标
        Vector2f worldPos = weapon.getFirePoint(weapon.getSpec().getTurretFireOffsets().indexOf(firePoint));
        Vector2f shipPos = ship.getLocation();
        Vector2f diff = new Vector2f(worldPos.x - shipPos.x, worldPos.y - shipPos.y);
        float angle = -ship.getFacing();
        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));
        return new Vector2f(diff.x * cos - diff.y * sin, diff.x * sin + diff.y * cos);
    }

    private float calculateRotationWeight(Vector2f localPos, ShipAPI ship) {
        // 按与舰船中心的距离占碰撞半径的比例计算权重
        float distance = localPos.length();
        float radius = ship.getCollisionRadius();
        // A radius under 1 uses the default weight instead of dividing by a near-zero radius.
        if (radius < 1.0f) return DEFAULT_ROTATION_WEIGHT;

        float weight = distance / radius;
        // Example: distance 30 with radius 100 gives 0.3; the result is clamped to 0.05..0.95.
        return Math.max(0.05f, Math.min(0.95f, weight));
    }

    private float limitAngleToArc(float angle, float centerAngle, float arc) {
        // 将角度限制在槽位弧度内
        float halfArc = arc / 2f;
        float diff = MathUtils.getShortestRotation(centerAngle, angle);
        // Example: with centre 180, arc 90 and angle 120, diff is -60, which is below -45, so 135
        // is returned.
        if (diff > halfArc) return normalizeAngle(centerAngle + halfArc);
        if (diff < -halfArc) return normalizeAngle(centerAngle - halfArc);
        return angle;
    }

    /**
     * Folds an angle into -180..180 by whole turns.
     */
    private float normalizeAngle(float angle) {
        while (angle > 180f) angle -= 360f;
        while (angle < -180f) angle += 360f;
        return angle;
    }

    private boolean isZeroVector(Vector3f vec) {
        // Each component counts as zero below 0.001.
        return Math.abs(vec.x) < 0.001f && Math.abs(vec.y) < 0.001f && Math.abs(vec.z) < 0.001f;
    }
    private boolean isZeroVector(Vector2f vec) {
        return Math.abs(vec.x) < 0.001f && Math.abs(vec.y) < 0.001f;
    }
}
