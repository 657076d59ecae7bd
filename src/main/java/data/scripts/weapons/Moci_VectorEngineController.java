/*
 * Turns a weapon into a steerable thruster that helps with the ship's own movement. On its first
 * live frame, it reads the slot arc, slot angle and fire-point offset, and creates one
 * Moci_EngineRender per fire point, coloured after the ship's first engine. Each frame, it reads
 * the engine controller's accelerate, strafe and turn flags into a command vector. It blends a
 * turning thrust, perpendicular to the fire point's offset, with a translation thrust, weighted by
 * distance from the centre, to get a target angle and flame level. It turns the thrust off when
 * that angle falls outside the arc plus tolerance. Current values ease toward the targets, the
 * weapon is aimed at ship facing plus the current angle, and the renderers are switched on or off.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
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

/**
 * 矢量引擎控制器
 *
 * 功能：将武器作为可转向的引擎，根据舰船的运动指令（前进/后退、横移、转向）
 * 计算推力方向和火焰强度，并转动武器、渲染引擎尾焰。
 *
 * - 推力方向限制在武器槽位的转角范围内，超出范围（加容差）时熄火
 * - 引擎渲染参数（颜色）取自舰船的第一个引擎
 * - 每个武器开火点创建一个引擎渲染器
 */
public class Moci_VectorEngineController implements EveryFrameWeaponEffectPlugin {

    // ================= 自定义参数 =================
    /**
     * 引擎发光颜色（如果无法从舰船获取，则使用此默认值）
     */
    private static final Color DEFAULT_ENGINE_COLOR = new Color(43, 149, 255, 195);

    /**
     * 引擎长度倍数（引擎尾焰长度）
     */
    private static final float ENGINE_LENGTH_MULT = 2f;

    /**
     * 引擎宽度倍数（引擎尾焰宽度）
     */
    private static final float ENGINE_WIDTH_MULT = 3f;

    /**
     * 引擎发光倍数（尾焰绚丽度）
     */
    private static final float GLOW_SIZE_MULT = 1f;

    /**
     * 比例控制增益
     */
    private static final float ANGLE_CONTROL_GAIN = 2f;     // 转角的响应速度
    /**
     * This is a proportional gain. At about 60 fps (amount ≈ 0.0167), a flame error of 1 closes by
     * about 0.05 per frame.
     */
    private static final float FLAME_CONTROL_GAIN = 3f;     // 火焰驱动值的响应速度

    /**
     * 默认转动占比（舰船半径异常时使用）
     */
    private static final float DEFAULT_ROTATION_WEIGHT = 0.4f;

    /**
     * 角度容差（度），用于判断推力方向是否在可覆盖范围内
     */
    private static final float DEFAULT_ERR_TOLERANCE = 10f;

    /**
     * 最小火焰驱动值（低于此值不渲染火焰）
     */
    private static final float MIN_FLAME_LEVEL = 0.05f;

    // ================= 运行时变量 =================
    private boolean initialized = false;
    /**
     * There is one renderer per fire point, filled once during initialisation. The list is empty
     * if the ship has no engine to copy.
     */
    private List<Moci_EngineRender> renders = new ArrayList<Moci_EngineRender>();
    private WeaponAPI controlledWeapon;              // 已控制的武器引用

    // 从武器火力区设定获取的动态参数
    private Vector2f weaponLocalPosition;                // 推力生成点的局部位置（相对于舰船中心）
    /**
     * The full slot arc in degrees. The thrust angle may swing half of it to either side of the
     * slot angle.
     */
    private float slotArc;                               // 武器的最大角度范围
    private float slotAngleOffset;                       // 武器方位角偏差（相对于舰船forward）
    /**
     * This holds the same slot angle as slotAngleOffset. It is used as the rest angle when there
     * is no thrust, while slotAngleOffset is the arc centre.
     */
    private float weaponAngleOffset;                     // 武器方位角偏差（相对于舰船forward）
    /**
     * The share of thrust given to turning, in [0.05, 0.95], or 0.4 when the collision radius is
     * under 1. The remainder scales translation.
     */
    private float rotationWeight;                        // 转动控制占比（0-1，适用于距离中心远近）

    // 控制器状态
    private float currentAngle = 0f;           // 当前角度输出
    /**
     * The flame level stays in [0, 1] because of the clamp in updateEngineWithPID.
     */
    private float currentFlameLevel = 0f;      // 当前火焰驱动值
    private float targetAngle = 0f;            // 目标角度
    private float targetFlameLevel = 0f;       // 目标火焰驱动值

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        ShipAPI ship = weapon.getShip();
        // When the ship is dead, nothing is updated, so the renderers keep whatever active state
        // they were last given.
        if (ship == null || !ship.isAlive()) {
            return;
        }

        // 初始化阶段
        if (!initialized) {
            controlledWeapon = weapon;
            // This runs once; initialized is set even if the setup below returns early, so it is
            // never retried.
            initializeVectorEngines(engine, weapon, ship);
            initialized = true;
        }

        // 获取舰船运动指令
        Vector3f shipMotionCmd = getShipMotionCommand(ship);

        // 计算最佳推力方向
        calculateThrustCommand(shipMotionCmd, ship);

        // 更新引擎状态
        updateEngineWithPID(amount);

        // 将武器转向推力方向
        weapon.setCurrAngle(ship.getFacing() + currentAngle);

        // 更新引擎渲染状态（亮灭、驱动值）
        updateEngineRenders();
    }

    /**
     * 初始化引擎：
     * 1. 从武器的火力区参数获取初始配置
     * 2. 从舰船引擎获取模板参数（发光颜色）
     * 3. 计算武器相对于舰船中心的局部坐标
     * 4. 计算转动占比（取决于武器与中心的距离）
     * 5. 创建EngineRender实例
     */
    private void initializeVectorEngines(CombatEngineAPI engine, WeaponAPI weapon, ShipAPI ship) {
        // 加载贴图资源（创建引擎渲染器使用）
        SpriteAPI glowSprite = Global.getSettings().getSprite("fx", "engineglow32b");
        SpriteAPI flameSprite = Global.getSettings().getSprite("fx", "MBSglowOutline");
        SpriteAPI circleSprite = Global.getSettings().getSprite("fx", "MBSEngineglowCricleNothing");

        // 从武器获取火力区设定
        slotArc = weapon.getSlot().getArc();
        // The slot angle is relative to ship facing, so every angle here is in the ship's frame.
        // It becomes a world angle only when added to ship.getFacing() in advance.
        slotAngleOffset = weapon.getSlot().getAngle();
        weaponAngleOffset = weapon.getSlot().getAngle();

        // 获取推力生成点的局部坐标
        List<Vector2f> firePoints = weapon.getSpec().getTurretFireOffsets();
        // With no fire points, the position stays at the centre. The turning thrust is then always
        // zero, and the renderer loop below creates nothing.
        if (firePoints.size() > 0) {
            // 武器有推力生成点时，取第一个开火点
            weaponLocalPosition = getLocalPosition(firePoints.get(0), weapon, ship);
        } else {
            // 武器无推力生成点时，直接位于舰船中心
            weaponLocalPosition = new Vector2f(0, 0);
        }

        // 计算转动占比
        rotationWeight = calculateRotationWeight(weaponLocalPosition, ship);

        // 初始化控制器状态
        currentAngle = weaponAngleOffset;
        // The controller starts at rest, pointing along the slot angle with no flame.
        currentFlameLevel = 0f;
        targetAngle = weaponAngleOffset;
        targetFlameLevel = 0f;

        // If there is no controller or engine, initialization ends with no renderers; the weapon
        // still steers, and initialized is still set, so this is not retried.
        if (ship.getEngineController() == null) {
            return;
        }

        // 获取舰船的引擎作为模板
        ShipEngineControllerAPI.ShipEngineAPI templateEngine = getTemplateEngine(ship);
        // A ship with no non-null engine gets no renderers, but the weapon still steers.
        if (templateEngine == null) {
            return; // 无引擎可参考，退出初始化
        }

        // 创建引擎渲染器（每个推力生成点一个）
        for (int i = 0; i < firePoints.size(); i++) {
            // Renderer i follows fire point i; both layer arguments are under ships.
            Moci_EngineRender render = new Moci_EngineRender(
                    ship,
                    templateEngine,  // 从模板引擎获取动态参数
                    weapon,
                    glowSprite,
                    flameSprite,
                    circleSprite,
                    CombatEngineLayers.UNDER_SHIPS_LAYER,
                    CombatEngineLayers.UNDER_SHIPS_LAYER,
                    true
            );


            // 设置推力生成点索引和尺寸参数
            render.setFirePointIndex(i);  // 标记属于哪个推力生成点
            render.setGlowSizeMult(GLOW_SIZE_MULT);
            render.setLengthMult(ENGINE_LENGTH_MULT);
            render.setWidthMult(ENGINE_WIDTH_MULT);

            Color engineColor = DEFAULT_ENGINE_COLOR;
            if (templateEngine.getEngineColor() != null) {
                // The hue comes from the template engine, and the alpha is always 195 from the
                // default. For example, an engine colour of (255, 100, 50, 255) becomes (255, 100,
                // 50, 195).
                engineColor = new Color(
                        templateEngine.getEngineColor().getRed(),
                        templateEngine.getEngineColor().getGreen(),
                        templateEngine.getEngineColor().getBlue(),
                        DEFAULT_ENGINE_COLOR.getAlpha()
                );
                // 保持原引擎的色调，透明度使用默认值
            }
            render.setColorOverride(engineColor);

            // Each renderer is registered with the combat engine here and also kept in renders, so
            // updateEngineRenders can drive it every frame.
            engine.addLayeredRenderingPlugin(render);
            renders.add(render);
        }
    }

    /**
     * 获取舰船的运动指令向量
     * 返回Vector3f(前进/后退, 横移, 转向)
     */
    private Vector3f getShipMotionCommand(ShipAPI ship) {
        // Each axis is -1, 0 or 1.
        float acceX = 0f;
        float acceY = 0f;
        float acceZ = 0f;
        ShipEngineControllerAPI controller = ship.getEngineController();

        // 检查x方向推力 (前进/后退)
        if (controller.isAccelerating()) acceX = 1f;
        else if (controller.isAcceleratingBackwards()) acceX = -1f;

        // 检查横移和转向命令
        if (controller.isStrafingLeft()) acceY = 1f;
        // Strafing both left and right cancels to 0 because of the subtraction; turning both ways
        // cancels the same way.
        if (controller.isStrafingRight()) acceY -= 1f;
        if (controller.isTurningLeft()) acceZ = 1f;
        if (controller.isTurningRight()) acceZ -= 1f;

        return new Vector3f(acceX, acceY, acceZ);
    }

    /**
     * 计算目标推力方向和驱动值。
     * 将转向推力与平移推力按转动占比合成，
     * 合成方向超出武器转角范围（加容差）时熄火。
     */
    private void calculateThrustCommand(Vector3f shipMotionCmd,
                                        ShipAPI ship) {

        // With no input at all, the target returns to the rest angle and the flame target drops to
        // zero.
        if (isZeroVector(shipMotionCmd)) {
            // 无输入：关闭所有引擎火焰
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 转向所需的推力
        Vector2f rotationThrust = calculateRotationThrust(shipMotionCmd.z);

        // 平移所需的推力
        Vector2f translationThrust = new Vector2f(
                shipMotionCmd.x * (1f - rotationWeight),
                shipMotionCmd.y * (1f - rotationWeight)
        );

        // 总推力向量组合
        Vector2f totalThrust = new Vector2f(
                rotationThrust.x + translationThrust.x,
                rotationThrust.y + translationThrust.y
        );

        // This happens when the turning and translation parts cancel exactly.
        if (isZeroVector(totalThrust)) {
            // 无推力：关闭所有引擎火焰
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 将推力方向转换为引擎转动角度（本地坐标系）
        float angle = VectorUtils.getFacing(totalThrust);

        // 检查角度是否可覆盖
        float angleFromCenter = Math.abs(MathUtils.getShortestRotation(slotAngleOffset, angle));
        // For example, with a 90-degree arc centred at 0, a thrust at 50 degrees is within 45 +
        // 10, so it is clamped to 45 below. A thrust at 60 degrees switches the engine off.
        if (angleFromCenter > slotArc / 2f + DEFAULT_ERR_TOLERANCE) {
            // 方向超出范围：引擎不工作
            targetAngle = weaponAngleOffset;
            targetFlameLevel = 0f;
            return;
        }

        // 限制角度到引擎转角范围内
        targetAngle = limitAngleToArc(angle, slotAngleOffset, slotArc);

        // 计算驱动值（基于推力强度）
        float thrustMagnitude = (float) Math.sqrt(totalThrust.x * totalThrust.x + totalThrust.y * totalThrust.y);
        // With weight 0.4, forward plus strafe gives (0.6, 0.6), a magnitude of about 0.85. Adding
        // a turn can push the sum up to 0.4 + 0.85, which is clamped to 1.
        targetFlameLevel = Math.min(thrustMagnitude, 1f);
    }

    /**
     * 计算转向所需的推力。
     * 使用引擎的局部坐标来计算推力方向。
     */
    private Vector2f calculateRotationThrust(float rotationCmd) {
        // Without a turn command, the thrust is purely translational.
        if (Math.abs(rotationCmd) < 0.001f) {
            return new Vector2f(0f, 0f);
        }

        // 转向推力 = 垂直于引擎位置的推力
        // 旋转命令z正表示逆时针旋转
        Vector2f thrust = new Vector2f(
                -rotationCmd * weaponLocalPosition.y,
                rotationCmd * weaponLocalPosition.x
        );

        // 归一化并乘以转动占比
        float length = thrust.length();
        // An engine at the exact centre produces a zero vector, which cannot be normalised, so it
        // is returned unscaled. For example, a position of (-100, 0) with z = 1 gives (0, -100),
        // which becomes (0, -weight).
        if (length > 0.001f) {
            thrust.x /= length;
            thrust.y /= length;
            thrust.x *= rotationWeight;
            thrust.y *= rotationWeight;
        }

        return thrust;
    }

    /**
     * 使用比例控制更新引擎状态，使当前状态逐步趋近目标状态。
     */
    private void updateEngineWithPID(float amount) {
        // 角度控制（转动方向）
        float angleError = MathUtils.getShortestRotation(currentAngle, targetAngle);
        // Taking the shortest rotation makes the angle cross ±180 the short way. For example, an
        // error of 30 with gain 2 and amount 0.0167 turns about 1 degree this frame.
        float angleChange = angleError * ANGLE_CONTROL_GAIN * amount;
        currentAngle = normalizeAngle(currentAngle + angleChange);

        // 火焰控制（驱动值）
        float flameError = targetFlameLevel - currentFlameLevel;
        float flameChange = flameError * FLAME_CONTROL_GAIN * amount;
        // The flame eases toward its target linearly in the error and is clamped to [0, 1].
        currentFlameLevel = Math.max(0f, Math.min(1f, currentFlameLevel + flameChange));
    }

    /**
     * 更新所有引擎的渲染状态
     */
    private void updateEngineRenders() {
        // Below 0.05, the renderers are switched off rather than drawn at a very low level.
        boolean shouldRender = currentFlameLevel > MIN_FLAME_LEVEL;

        for (Moci_EngineRender render : renders) {
            // 设置引擎是否激活
            render.setActive(shouldRender);

            // 设置引擎驱动值（燃烧强度）
            if (shouldRender) {
                // This maps the flame level onto [0.05, 1]. For example, 0.5 becomes 0.05 + 0.95 ×
                // 0.5 = 0.525.
                render.overrideEngineLevel(
                        MIN_FLAME_LEVEL + (1f - MIN_FLAME_LEVEL) * currentFlameLevel
                );
            }
        }
    }

    /**
     * 获取舰船的参照引擎（用于获取发光颜色等动态参数）
     * 选择第一个有效引擎作为模板
     */
    private ShipEngineControllerAPI.ShipEngineAPI getTemplateEngine(ShipAPI ship) {
        // The first non-null engine in controller order becomes the template.
        for (ShipEngineControllerAPI.ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
            if (engine != null) {
                return engine;
            }
        }
        return null;
    }

    /**
     * 获取推力生成点相对于舰船中心的局部坐标。
     * 基础：推力生成点绝对坐标和舰船中心绝对坐标之间的差值。
     */
    private Vector2f getLocalPosition(Vector2f firePoint, WeaponAPI weapon, ShipAPI ship) {
        // This looks up the index of the offset to get its world-space fire point. It is called
        // with get(0), so the index is 0.
        Vector2f worldPos = weapon.getFirePoint(weapon.getSpec().getTurretFireOffsets().indexOf(firePoint));
        Vector2f shipPos = ship.getLocation();

        // 转换到local coordinates
        Vector2f diff = new Vector2f(worldPos.x - shipPos.x, worldPos.y - shipPos.y);
        // Rotating the world offset by minus the ship's facing puts it in the ship's frame, with x
        // along the facing direction.
        float angle = -ship.getFacing();
        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));

        return new Vector2f(
                diff.x * cos - diff.y * sin,
                diff.x * sin + diff.y * cos
        );
    }

    /**
     * 计算转动占比（推力对转动控制的占比）
     * 根据引擎距离船中心的远近动态计算：
     * - 距离中心远 → 转动占比高（最高0.95）
     * - 接近中心 → 转动占比低（最低0.05）
     * 使用舰船半径归一化
     */
    private float calculateRotationWeight(Vector2f localPos, ShipAPI ship) {
        // 应用舰船半径进行归一化
        float distance = localPos.length();
        // For example, a fire point 60 units out on a ship of radius 150 gives a weight of 0.4.
        float radius = ship.getCollisionRadius();

        if (radius < 1f) {
            return DEFAULT_ROTATION_WEIGHT; // 异常情况，使用默认值
        }

        // 距离/半径 = 转动占比
        float weight = distance / radius;
        // A weapon at the very centre still gets 0.05, and one at or beyond the radius gets 0.95.
        return Math.max(0.05f, Math.min(0.95f, weight)); // 限制在 0.05-0.95 范围内
    }

    /**
     * 将角度限制在引擎的转角范围内。
     * 若原角度超出范围，则限制到最远可转到的位置。
     */
    private float limitAngleToArc(float angle, float centerAngle, float arc) {
        // For example, centre 30 with arc 60 gives halfArc 30. An angle of 75 (diff 45) is then
        // clamped to 60.
        float halfArc = arc / 2f;
        float diff = MathUtils.getShortestRotation(centerAngle, angle);

        // 若方向超出arc范围
        if (diff > halfArc) {
            return normalizeAngle(centerAngle + halfArc);
        } else if (diff < -halfArc) {
            return normalizeAngle(centerAngle - halfArc);
        }

        // An angle inside the arc is returned as given, without normalising it.
        return angle;
    }

    /**
     * 将角度标准化到 -180~180 度范围
     */
    private float normalizeAngle(float angle) {
        while (angle > 180f) angle -= 360f;
        while (angle < -180f) angle += 360f;
        // The loops handle any number of full turns; for example, 400 becomes 40.
        return angle;
    }

    private boolean isZeroVector(Vector3f vec) {
        // Components under 0.001 count as zero, so the float results of the blending count as no
        // thrust.
        return Math.abs(vec.x) < 0.001f && Math.abs(vec.y) < 0.001f && Math.abs(vec.z) < 0.001f;
    }

    private boolean isZeroVector(Vector2f vec) {
        return Math.abs(vec.x) < 0.001f && Math.abs(vec.y) < 0.001f;
    }

}
