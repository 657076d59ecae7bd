/*
 * Builds extra engine-flame renderers at the weapon's fire offsets and switches them on or off by
 * how the ship is moving. On the first frame the ship is alive, one Moci_EngineRender is made for
 * each of the first eight offsets. Each is sized and colored from the ship's first engine, sorted
 * into front, left, right and back groups by offset index, and handed to the combat engine as a
 * layered rendering plugin. After that, each frame only reads the engine controller's flags and
 * sets each group's active state; drawing is left to the combat engine.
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

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class Moci_MAEngineController implements EveryFrameWeaponEffectPlugin {
    /**
     * Set after the first attempt even if initialization returned early, so setup is never retried
     * for this weapon instance.
     */
    private boolean initialized = false;
    /**
     * Renderer groups by fire offset index: 0-1 front, 2-3 left, 4-5 right, 6-7 back.
     */
    private List<Moci_EngineRender> frontEngines = new ArrayList<>();
    private List<Moci_EngineRender> leftEngines = new ArrayList<>();
    private List<Moci_EngineRender> rightEngines = new ArrayList<>();
    private List<Moci_EngineRender> backEngines = new ArrayList<>();
    /**
     * Per-group multipliers handed to each renderer; the base multipliers scale the template
     * slot's length and width, e.g. a slot width of 10 gives left renderers a base width of 20.
     */
    private static final float FRONT_ENGINE_LENGTH_MULT = 3f;
    private static final float FRONT_ENGINE_WIDTH_MULT = 8f;
    private static final float FRONT_GLOW_SIZE_MULT = 3f;
    private static final float FRONT_BASE_LENGTH_MULT = 1f;
    private static final float FRONT_BASE_WIDTH_MULT = 1f;

    /**
     * Every group draws both flame and glow on the layer under ships.
     */
    private static final CombatEngineLayers FRONT_FLAME_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;
    private static final CombatEngineLayers FRONT_GLOW_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;

    private static final float LEFT_ENGINE_LENGTH_MULT = 1.5f;
    private static final float LEFT_ENGINE_WIDTH_MULT = 4f;
    private static final float LEFT_GLOW_SIZE_MULT = 2f;
    private static final float LEFT_BASE_LENGTH_MULT = 1f;
    private static final float LEFT_BASE_WIDTH_MULT = 2f;
    
    private static final CombatEngineLayers LEFT_FLAME_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;
    private static final CombatEngineLayers LEFT_GLOW_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;

    private static final float RIGHT_ENGINE_LENGTH_MULT = 1.5f;
    private static final float RIGHT_ENGINE_WIDTH_MULT = 4f;
    private static final float RIGHT_GLOW_SIZE_MULT = 2f;
    private static final float RIGHT_BASE_LENGTH_MULT = 1f;
    private static final float RIGHT_BASE_WIDTH_MULT = 2f;

    private static final CombatEngineLayers RIGHT_FLAME_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;
    private static final CombatEngineLayers RIGHT_GLOW_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;

    private static final float BACK_ENGINE_LENGTH_MULT = 2f;
    private static final float BACK_ENGINE_WIDTH_MULT = 8f;
    private static final float BACK_GLOW_SIZE_MULT = 2f;
    private static final float BACK_BASE_LENGTH_MULT = 1f;
    private static final float BACK_BASE_WIDTH_MULT = 1f;

    private static final CombatEngineLayers BACK_FLAME_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;
    private static final CombatEngineLayers BACK_GLOW_LAYER = CombatEngineLayers.UNDER_SHIPS_LAYER;
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) {
            return;
        }
        
        ShipAPI ship = weapon.getShip();
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }
        if (!initialized) {
            initializeEngines(engine, weapon, ship);
            initialized = true;
        }
        updateEngineRendering(ship);
    }
    
    private void initializeEngines(CombatEngineAPI engine, WeaponAPI weapon, ShipAPI ship) {
        // 获取火力点位置
        List<Vector2f> firePoints = weapon.getSpec().getTurretFireOffsets();
        // Turret offsets are preferred; hardpoint offsets are used only when turret ones are null
        // or empty.
        if (firePoints == null || firePoints.isEmpty()) {
            firePoints = weapon.getSpec().getHardpointFireOffsets();
        }
        
        // With no offsets at all, no renderers are made and every group stays empty.
        if (firePoints == null || firePoints.isEmpty()) {
            return;
        }
        
        // 获取发动机模板
        ShipEngineControllerAPI.ShipEngineAPI templateEngine = getTemplateEngine(ship);
        // A ship with no engines gets no renderers, since size and color come from the template.
        if (templateEngine == null) {
            return;
        }
        
        // 获取渲染资源
        SpriteAPI glowSprite = Global.getSettings().getSprite("fx", "engineglow32b");
        SpriteAPI flameSprite = Global.getSettings().getSprite("fx", "MBSglowOutline");
        SpriteAPI circleSprite = Global.getSettings().getSprite("fx", "MBSEngineglowCricleNothing");
        
        // 为每个火力点创建发动机渲染器
        for (int i = 0; i < firePoints.size(); i++) {
            // Indices from 8 up match no branch and get no renderer.
            Moci_EngineRender render = null;
            
            // 根据火力点位置设置不同的方向和参数
            if (i == 0 || i == 1) { // 前方火力点
                render = createEngineRender(ship, templateEngine, weapon, glowSprite, flameSprite, circleSprite, i,
                    FRONT_ENGINE_LENGTH_MULT, FRONT_ENGINE_WIDTH_MULT, FRONT_GLOW_SIZE_MULT,
                    FRONT_BASE_LENGTH_MULT, FRONT_BASE_WIDTH_MULT,
                    FRONT_FLAME_LAYER, FRONT_GLOW_LAYER);
                if (render != null) frontEngines.add(render);
            } else if (i == 2 || i == 3) { // 左侧火力点
                render = createEngineRender(ship, templateEngine, weapon, glowSprite, flameSprite, circleSprite, i,
                    LEFT_ENGINE_LENGTH_MULT, LEFT_ENGINE_WIDTH_MULT, LEFT_GLOW_SIZE_MULT,
                    LEFT_BASE_LENGTH_MULT, LEFT_BASE_WIDTH_MULT,
                    LEFT_FLAME_LAYER, LEFT_GLOW_LAYER);
                if (render != null) leftEngines.add(render);
            } else if (i == 4 || i == 5) { // 右侧火力点
                render = createEngineRender(ship, templateEngine, weapon, glowSprite, flameSprite, circleSprite, i,
                    RIGHT_ENGINE_LENGTH_MULT, RIGHT_ENGINE_WIDTH_MULT, RIGHT_GLOW_SIZE_MULT,
                    RIGHT_BASE_LENGTH_MULT, RIGHT_BASE_WIDTH_MULT,
                    RIGHT_FLAME_LAYER, RIGHT_GLOW_LAYER);
                if (render != null) rightEngines.add(render);
            } else if (i == 6 || i == 7) { // 后方火力点
                render = createEngineRender(ship, templateEngine, weapon, glowSprite, flameSprite, circleSprite, i,
                    BACK_ENGINE_LENGTH_MULT, BACK_ENGINE_WIDTH_MULT, BACK_GLOW_SIZE_MULT,
                    BACK_BASE_LENGTH_MULT, BACK_BASE_WIDTH_MULT,
                    BACK_FLAME_LAYER, BACK_GLOW_LAYER);
                if (render != null) backEngines.add(render);
            }
            
            // 如果创建了渲染器，添加到引擎的渲染插件中
            if (render != null) {
                engine.addLayeredRenderingPlugin(render);
            }
        }
    }
    
    private ShipEngineControllerAPI.ShipEngineAPI getTemplateEngine(ShipAPI ship) {
        if (ship.getEngineController() == null || ship.getEngineController().getShipEngines() == null) {
            return null;
        }
        
        // Returns the first non-null engine in the order the controller lists them.
        for (ShipEngineControllerAPI.ShipEngineAPI engineSlot : ship.getEngineController().getShipEngines()) {
            if (engineSlot != null) {
                return engineSlot;
            }
        }
        
        return null;
    }
    
    private Moci_EngineRender createEngineRender(ShipAPI ship, ShipEngineControllerAPI.ShipEngineAPI templateEngine,
                                                WeaponAPI weapon, SpriteAPI glowSprite, SpriteAPI flameSprite,
                                                SpriteAPI circleSprite, int firePointIndex,
                                                float lengthMult, float widthMult, float glowSizeMult,
                                                float baseLengthMult, float baseWidthMult,
                                                CombatEngineLayers flameLayer, CombatEngineLayers glowLayer) {
        Moci_EngineRender render = new Moci_EngineRender(ship, templateEngine, weapon,
                glowSprite, flameSprite, circleSprite, flameLayer, glowLayer, true);
        
        // 设置基础参数
        float baseLength = templateEngine.getEngineSlot().getLength() * baseLengthMult;
        float baseWidth = templateEngine.getEngineSlot().getWidth() * baseWidthMult;
        
        render.setBaseLength(baseLength);
        render.setBaseWidth(baseWidth);
        render.setGlowSizeMult(glowSizeMult);
        render.setLengthMult(lengthMult);
        render.setWidthMult(widthMult);
        
        // 设置颜色
        if (templateEngine.getEngineColor() != null) {
            render.setColorOverride(templateEngine.getEngineColor());
        }
        
        // 设置火力点索引和角度
        render.setFirePointIndex(firePointIndex);
        // Angles use the same turret-then-hardpoint fallback as positions, so offset i pairs with
        // angle i.
        List<Float> angleOffsets = weapon.getSpec().getTurretAngleOffsets();
        if (angleOffsets == null || angleOffsets.isEmpty()) {
            angleOffsets = weapon.getSpec().getHardpointAngleOffsets();
        }
        
        float firePointAngle = 0f;
        // An index past the end of the angle list falls back to facing 0.
        if (angleOffsets != null && firePointIndex < angleOffsets.size()) {
            firePointAngle = angleOffsets.get(firePointIndex);
        }
        render.setFixedFacing(firePointAngle);
        
        return render;
    }
    
    private void updateEngineRendering(ShipAPI ship) {
        ShipEngineControllerAPI controller = ship.getEngineController();
        if (controller == null) {
            return;
        }
        
        boolean isAccelerating = controller.isAccelerating();
        boolean isDecelerating = controller.isDecelerating();
        boolean isBackwards = controller.isAcceleratingBackwards();
        boolean isStrafingLeft = controller.isStrafingLeft();
        boolean isStrafingRight = controller.isStrafingRight();
        
        // 根据不同的状态控制不同组的发动机渲染
        // 前方发动机：在减速和向后加速时渲染
        boolean shouldRenderFront = isDecelerating || isBackwards;
        setEnginesActive(frontEngines, shouldRenderFront);
        
        // 左侧发动机：在向右横移时渲染
        boolean shouldRenderLeft = isStrafingRight;
        setEnginesActive(leftEngines, shouldRenderLeft);
        
        // 右侧发动机：在向左横移时渲染
        boolean shouldRenderRight = isStrafingLeft;
        setEnginesActive(rightEngines, shouldRenderRight);
        
        // 后方发动机：在加速时渲染
        boolean shouldRenderBack = isAccelerating;
        setEnginesActive(backEngines, shouldRenderBack);
    }
    
    private void setEnginesActive(List<Moci_EngineRender> engines, boolean active) {
        for (Moci_EngineRender render : engines) {
            if (render != null) {
                render.setActive(active);
            }
        }
    }
}
