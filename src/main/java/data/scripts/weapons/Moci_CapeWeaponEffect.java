/*
 * Attaches a cloth-like cape visual to a weapon slot and keeps adjusting it every combat frame. On
 * the first frame that passes the guards, it builds a Moci_CapeVisual from a sprite and the
 * configured shape values. It also gives the cape a ship-local offset and an angle taken from the
 * slot, registers it with the engine for rendering, and stores it in the ship's custom data under
 * a key built from the slot. Later frames look the cape up by that key and tune its fold speed
 * from ship speed, its transparency from phase and flux state, and its validity from whether the
 * ship is still alive.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.Moci_bounty_plugin;
import data.scripts.visual.Moci_CapeVisual;

import java.awt.Color;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * 武器披风效果
 * 用于装载在武器槽位上，跟随武器的位置
 */
public class Moci_CapeWeaponEffect implements EveryFrameWeaponEffectPlugin {
    
    /**
     * Prefixed to the slot id to form the custom-data key, so capes on different slots of one ship
     * are stored under separate entries.
     */
    private static final String CAPE_KEY_PREFIX = "moci_cape_";
    
    // 披风配置参数
    protected float length = 200f;
    protected float frontWidth = 80f;
    protected float endWidth = 150f;
    protected float foldCount = 6f;
    protected float foldSpeed = 2.5f;
    protected float inertia = 0.5f;
    protected float angleOffset = 180f;
    protected String texturePath = "graphics/fx/smoke_particle2.png";
    protected Color tintColor = new Color(200, 220, 255, 200);
    
    /**
     * Set to true after success and after failure alike, so it gates only creation; the update
     * step below runs whenever the custom-data entry exists.
     */
    private boolean initialized = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || weapon == null) {
            return;
        }
        
        if (engine.isPaused()) {
            return;
        }
        
        // 获取武器所属的战舰
        ShipAPI ship = weapon.getShip();
        if (ship == null) {
            return;
        }
        
        // 检查boxUtil是否可用
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) {
            return;
        }
        
        // 使用武器槽位ID作为唯一标识
        String capeKey = CAPE_KEY_PREFIX + weapon.getSlot().getId();
        
        // 初始化（只执行一次）
        if (!initialized) {
            try {
                // 加载衣服贴图
                SpriteAPI texture = Global.getSettings().getSprite(texturePath);
                Moci_CapeVisual cape = new Moci_CapeVisual(ship, texture);
                
                // 配置衣服
                cape.setLength(length);
                cape.setFrontWidth(frontWidth);
                cape.setEndWidth(endWidth);
                cape.setFoldCount(foldCount);
                cape.setFoldSpeed(foldSpeed);
                cape.setInertia(inertia);
                cape.setTintColor(tintColor);
                
                // 设置位置：相对于武器位置，而不是战舰中心
                Vector2f weaponLoc = weapon.getLocation();
                Vector2f shipLoc = ship.getLocation();
                // Offset is captured once at creation from the current weapon and ship positions,
                // turned into ship-local axes (x along the facing), as the cape reads it.
                Vector2f offset = Vector2f.sub(VectorUtils.rotateAroundPivot(weaponLoc, shipLoc, -ship.getFacing()), shipLoc, null);
                cape.setOffset(offset.x, offset.y);
                
                // 设置角度：槽位角度 + angleOffset（默认180度，使衣服朝后）
                float weaponAngleOffset = weapon.getSlot().getAngle() + angleOffset;
                cape.setAngleOffset(weaponAngleOffset);
                
                // 添加到引擎和存储到战舰自定义数据中
                engine.addLayeredRenderingPlugin(cape);
                ship.setCustomData(capeKey, cape);
                initialized = true;
                
            } catch (Exception e) {
                Global.getLogger(this.getClass()).error("Failed to create cape for weapon " + weapon.getSlot().getId(), e);
                initialized = true; // 标记为已初始化，避免重复尝试
            }
        }
        
        // 更新衣服状态
        Moci_CapeVisual cape = (Moci_CapeVisual) ship.getCustomData().get(capeKey);
        if (cape != null) {
            // 根据战舰速度调整衣服摆动
            float speed = ship.getVelocity().length();
            // 200 units of speed gives a factor of 1, and the factor is capped at 2 from 400
            // upward; with the default 2.5, speed 100 gives 2.5 × 1.25 = 3.125 and the cap gives
            // 2.5 × 2 = 5.
            float speedFactor = Math.min(speed / 200f, 2f);
            cape.setFoldSpeed(foldSpeed * (1f + speedFactor * 0.5f));
            
            // 根据战舰状态调整透明度
            float alpha = 1f;
            if (ship.isPhased()) {
                alpha = 0.3f;
            }
            // Checked after phasing, so a ship that is overloaded or venting gets 0.5 even while
            // phased.
            if (ship.getFluxTracker().isOverloadedOrVenting()) {
                alpha = 0.5f;
            }
            cape.setAlphaMult(alpha);
            
            // 如果战舰死亡，设置为无效
            if (!ship.isAlive() || ship.isHulk()) {
                cape.setValid(false);
            }
        }
    }
}
