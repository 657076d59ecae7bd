/*
 * Attaches engine-flame renders to a weapon. On the first unpaused frame with a ship, it creates
 * one Moci_EngineRender per turret fire offset in the weapon spec, takes the ship's first non-null
 * engine as the template and adds each render to the combat engine as a layered rendering plugin.
 * On each later unpaused frame, every render's fixed facing is set to the weapon's current angle
 * minus the ship facing, plus the matching turret angle offset. The renders list is all that links
 * setup to the per-frame update.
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

/**
 * Mech Engine Controller - 支持多引擎发光动画
 * 按武器发射点数量创建Moci_EngineRender发光，并每帧同步其朝向
 */
public class Moci_MechLEngineAnimationController_Simple_small implements EveryFrameWeaponEffectPlugin {

    /**
     * Becomes true after the first setup attempt, even a failed one, so setup never runs twice.
     */
    private boolean initialized = false;
    private List<Moci_EngineRender> renders = new ArrayList<>();
    /**
     * Its alpha is always used; its RGB is used only if the template engine reports no colour.
     */
    private Color engineColor = new Color(43, 149, 255, 195);

    // 统一控制参数
    public static float ENGINE_LENGTH_MULT = 2.0f;   // 引擎火焰长度
    /**
     * Shared static values, read only during setup, so changing them later does not alter existing
     * renders.
     */
    public static float ENGINE_WIDTH_MULT = 3.0f;    // 引擎火焰宽度
    public static float GLOW_SIZE_MULT = 1.0f;       // 发光大小

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // ===== 暂停检查 =====
        if (engine == null || engine.isPaused()) {
            // Pausing also holds off the first-time setup.
            return;
        }
        
        ShipAPI ship = weapon.getShip();
        if (ship == null) {
            return;
        }

        // 首次初始化
        if (!initialized) {
            initializeEngineRender(engine, weapon, ship);
            initialized = true;
        }
        
        // === 每帧同步机翼偏角度 ===
        // 获取TURRET_ANGLE_OFFSETS
        List<Float> angleOffsets = weapon.getSpec().getTurretAngleOffsets();
        
        // 更新每个引擎的机翼偏角度（相对于船体中轴线）
        for (int i = 0; i < renders.size() && i < angleOffsets.size(); i++) {
            // Render i was given fire point index i, so it pairs with angle offset i; the bound on
            // the shorter list leaves any unmatched render at its previous facing.
            Moci_EngineRender render = renders.get(i);
            
            // TURRET_ANGLE_OFFSETS是相对于武器朝向
            float firePointAngle = angleOffsets.get(i);
            // Example: weapon at 45°, ship facing 30° and offset -10° give 5° relative to the
            // hull.
            float relativeAngle = weapon.getCurrAngle() - ship.getFacing() + firePointAngle;
            render.setFixedFacing(relativeAngle);
        }
    }

    /**
     * 初始化引擎渲染
     */
    private void initializeEngineRender(CombatEngineAPI engine, WeaponAPI weapon, ShipAPI ship) {
        // Bailing out here leaves renders empty for good, since initialized is set regardless.
        if (ship.getEngineController() == null || ship.getEngineController().getShipEngines() == null) {
            return;
        }

        // 获取第一个非null引擎作为模板
        ShipEngineControllerAPI.ShipEngineAPI templateEngine = null;
        for (ShipEngineControllerAPI.ShipEngineAPI engineSlot : ship.getEngineController().getShipEngines()) {
            if (engineSlot != null) {
                templateEngine = engineSlot;
                break;
            }
        }

        if (templateEngine == null) {
            return;
        }

        // 为每个发射点创建独立的渲染实例
        SpriteAPI glowSprite = Global.getSettings().getSprite("fx", "engineglow32b");
        SpriteAPI flameSprite = Global.getSettings().getSprite("fx", "MBSglowOutline");
        SpriteAPI circleSprite = Global.getSettings().getSprite("fx", "MBSEngineglowCricleNothing");

        // 获取TURRET_OFFSETS数量作为引擎数量
        int firePointCount = weapon.getSpec().getTurretFireOffsets().size();

        // Each fire offset gets its own render; no offsets means no renders.
        for (int i = 0; i < firePointCount; i++) {
            // 创建多个渲染实例，每个对应不同的发射点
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
            render.setFirePointIndex(i);
            render.setGlowSizeMult(GLOW_SIZE_MULT);
            // 优先使用模板引擎的颜色
            Color engineColorToUse = engineColor;
            // Example: a template colour of (0, 200, 255) becomes (0, 200, 255, 195).
            if (templateEngine.getEngineColor() != null) {
                // 使用模板引擎的RGB和engineColor的alpha
                engineColorToUse = new Color(
                    templateEngine.getEngineColor().getRed(),
                    templateEngine.getEngineColor().getGreen(),
                    templateEngine.getEngineColor().getBlue(),
                    engineColor.getAlpha()  // Alpha来自engineColor
                );
            }
            render.setColorOverride(engineColorToUse);
            render.setLengthMult(ENGINE_LENGTH_MULT);
            render.setWidthMult(ENGINE_WIDTH_MULT);

            // The combat engine draws the render; the list reference is kept only to update its
            // facing each frame.
            engine.addLayeredRenderingPlugin(render);
            renders.add(render);
        }
    }
}
