/*
 * Drives a charge-up glow for one weapon from the average charge level of every weapon on the same
 * ship whose slot id starts with MAIN_. On the first advance call, initialize records the spec's
 * glow colour, splits the ship's weapons into a main list and an other list, and registers a
 * light. Those cached lists and the light are the state that every later frame reads. Each frame
 * then passes one charge value to four setters: this weapon's sprite alpha, the light, the hull
 * tint and the tint of the other weapons. That value is 0 when the ship is missing or dead.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lwjgl.util.vector.Vector2f;

/*
 * [描述]：用于Mech系列主炮的蓄力发光脚本，按所有主炮（slot ID以MAIN_开头）的平均充能进度
 *        设置本武器透明度和动态光源，并同步降低船体及其他武器的亮度。
 */
public class Moci_MainWeaponChargeBlinker implements EveryFrameWeaponEffectPlugin {
    
    /**
     * Guards initialize so the weapon lists and light are built on the first frame only; weapons
     * that appear on the ship later never enter either list.
     */
    private boolean once = true;                        // 初始化标记
    /**
     * Cleared by initialize when creating or registering the light throws, which turns updateLight
     * into a no-op from then on.
     */
    private boolean withLight = true;                    // 是否使用动态光源
    /**
     * Nothing in this class changes it; when false, neither the hull nor the other weapons are
     * tinted.
     */
    private boolean withShipDarkening = true;            // 是否让船体也暗化
    private StandardLight light;                        // 动态光源实例
    private Color originalColor;                        // 原始发光颜色
    /**
     * Filled once by cacheMainWeapons; if it stays empty, getMainWeaponChargeLevel always returns
     * 0 and the weapon never glows.
     */
    private List<WeaponAPI> cachedMainWeapons = new ArrayList<>();  // 缓存的主炮列表
    /**
     * Holds every weapon not in cachedMainWeapons, which can include this weapon itself;
     * updateOtherWeaponsBrightness skips that one by identity.
     */
    private List<WeaponAPI> cachedOtherWeapons = new ArrayList<>(); // 缓存的其他武器列表
    
    // 主炮slot ID前缀（用于识别主炮）
    private static final String[] MAIN_WEAPON_PREFIXES = {
        "MAIN_"
    };
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        if (weapon == null) return;

        if (once) {
            initialize(weapon);
            once = false;
        }
        
        // 检测是否在实际战斗中
        // 只在战斗引擎存在且飞船存活时才显示效果
        CombatEngineAPI combatEngine = Global.getCombatEngine();
        ShipAPI ship = weapon.getShip();
        // A dead ship or a missing engine counts as out of combat; all four setters then get
        // charge 0, which hides this sprite and the light and restores full tint on the hull and
        // other weapons.
        boolean inCombat = combatEngine != null && ship != null && ship.isAlive();
        
        if (!inCombat) {
            // 不在战斗中，设置所有为0亮度并返回
            setWeaponAlpha(weapon, 0f);
            updateLight(weapon, 0f);
            updateShipBrightness(ship, 0f);
            updateOtherWeaponsBrightness(weapon, 0f);
            return;
        }
        
        // 获取所有主炮的蓄力进度
        float chargeLevel = getMainWeaponChargeLevel();
        
        // 强制设置武器自身和所有其他武器的亮度（每帧都执行，确保非充能状态归零）
        setWeaponAlpha(weapon, chargeLevel);
        updateLight(weapon, chargeLevel);
        updateShipBrightness(ship, chargeLevel);
        updateOtherWeaponsBrightness(weapon, chargeLevel);
    }
    
    /*
     * 初始化：记录原始颜色并创建动态光源
     */
    private void initialize(WeaponAPI weapon) {
        // Returning here leaves both lists empty and the light null, yet advance still clears
        // once, so later frames show no glow.
        if (weapon == null || weapon.getSpec() == null) return;
        
        originalColor = weapon.getSpec().getGlowColor();
        
        // 缓存所有主炮引用
        ShipAPI ship = weapon.getShip();
        cacheMainWeapons(ship);
        
        if (withLight && weapon.getShip() != null) {
            try {
                light = new StandardLight(
                    weapon.getLocation(), 
                    new Vector2f(0, 0), 
                    new Vector2f(0, 0), 
                    weapon.getShip()
                );
                
                // The light is built once and reused; updateLight moves, recolours and resizes it
                // every frame instead of creating a new one.
                light.makePermanent();
                
                if (originalColor != null) {
                    light.setColor(originalColor);
                }
                
                // These values match updateLight's output at the very start of a charge, and the
                // first advance call overwrites them in the same frame.
                light.setIntensity(0.8f);
                light.setSize(200f);
                
                LightShader.addLight(light);
            } catch (Exception e) {
                withLight = false;
                light = null;
            }
        }
    }
    
    /*
     * 缓存主炮和其他武器的引用（在初始化时调用一次）
     */
    private void cacheMainWeapons(ShipAPI ship) {
        if (ship == null) return;
        
        cachedMainWeapons.clear();
        cachedOtherWeapons.clear();
        
        for (WeaponAPI w : ship.getAllWeapons()) {
            // A weapon with a null slot id falls into the other list.
            String slotId = w.getSlot().getId();
            if (slotId != null && isMainWeaponSlot(slotId)) {
                cachedMainWeapons.add(w);
            } else {
                cachedOtherWeapons.add(w);
            }
        }
    }
    
    /*
     * 判断slot ID是否是主炮插槽
     */
    private boolean isMainWeaponSlot(String slotId) {
        for (String prefix : MAIN_WEAPON_PREFIXES) {
            if (slotId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
    
    /*
     * 获取所有主武器的平均充能进度
     */
    private float getMainWeaponChargeLevel() {
        // Averages getChargeLevel over main weapons whose ship is alive; e.g. two mains at 1.0 and
        // 0.4 give 0.7.
        if (cachedMainWeapons.isEmpty()) {
            return 0f;
        }
        
        float totalCharge = 0f;
        int validCount = 0;
        
        for (WeaponAPI w : cachedMainWeapons) {
            if (w != null && w.getShip() != null && w.getShip().isAlive()) {
                totalCharge += w.getChargeLevel();
                validCount++;
            }
        }
        
        return validCount > 0 ? totalCharge / validCount : 0f;
    }
    
    /*
     * 设置武器透明度（基于充能状态）
     */
    private void setWeaponAlpha(WeaponAPI weapon, float alpha) {
        if (weapon == null || weapon.getSprite() == null) return;
        
        // Clamped because java.awt.Color rejects channels outside 0..255; e.g. alpha 0.5 becomes
        // 127 after the int cast.
        alpha = Math.max(0f, Math.min(1f, alpha));
        
        // The sprite's current RGB is kept, so only opacity changes.
        Color currentColor = weapon.getSprite().getColor();
        if (currentColor == null) return;
        
        weapon.getSprite().setColor(new Color(
            currentColor.getRed(),
            currentColor.getGreen(),
            currentColor.getBlue(),
            (int)(alpha * 255)
        ));
    }
    
    /*
     * 更新动态光源（基于充能状态）
     */
    private void updateLight(WeaponAPI weapon, float alpha) {
        if (!withLight || light == null) return;
        
        try {
            // Intensity goes from 0.8 at the start of a charge to 1.6 at full charge, and size from
            // 200 to 400; e.g. charge 0.5 gives 1.2 and 300. No charge turns the light off.
            float intensity = alpha > 0f ? 0.8f + 0.8f * alpha : 0f;
            float size = alpha > 0f ? 200f + 200f * alpha : 0f;
            
            // The colour is reapplied each frame from the spec glow colour; a null glow colour
            // leaves the light's colour as it was.
            if (originalColor != null) {
                light.setColor(originalColor);
            }
            
            light.setIntensity(intensity);
            light.setSize(size);
            // The light is moved each frame because it was placed at the weapon's location only
            // when it was created.
            light.setLocation(weapon.getLocation());
            
        } catch (Exception e) {
            // 忽略光源更新错误
        }
    }
    
    /*
     * 同步更新飞船本体亮度（基于充能状态，完全充能时降低到50%）
     */
    private void updateShipBrightness(ShipAPI ship, float chargeLevel) {
        if (!withShipDarkening || ship == null || ship.getSpriteAPI() == null) return;
        
        try {
            // 亮度从100%（未充能）到50%（完全充能），即降低50%
            float shipBrightness = 1.0f - (chargeLevel * 0.5f);
            // Example: charge 0.5 gives brightness 0.75 and channel 191; charge 1 gives 0.5 and
            // 127.
            int colorValue = (int)(255 * shipBrightness);
            
            // Alpha stays 255, so the hull is greyed but never faded.
            Color shipColor = new Color(colorValue, colorValue, colorValue, 255);
            ship.getSpriteAPI().setColor(shipColor);
            
        } catch (Exception e) {
            // 忽略飞船亮度更新错误
        }
    }
    
    /*
     * 同步更新其他武器亮度（完全充能时降低到40%）
     */
    private void updateOtherWeaponsBrightness(WeaponAPI currentWeapon, float chargeLevel) {
        if (!withShipDarkening || cachedOtherWeapons.isEmpty()) return;
        
        try {
            // 其他武器亮度从100%（未充能）到40%（完全充能），即降低60%
            float weaponBrightness = 1.0f - (chargeLevel * 0.6f);
            // Example: charge 1 gives 0.4 and channel 102; charge 0.5 gives 0.7 and channel 178.
            int colorValue = (int)(255 * weaponBrightness);
            
            Color weaponColor = new Color(colorValue, colorValue, colorValue, 255);
            
            // 更新所有其他武器
            for (WeaponAPI w : cachedOtherWeapons) {
                // The current weapon is skipped so this opaque tint does not overwrite the alpha
                // that setWeaponAlpha gave it.
                if (w != null && w != currentWeapon && w.getSprite() != null) {
                    w.getSprite().setColor(weaponColor);
                }
            }
            
        } catch (Exception e) {
            // 忽略其他武器亮度更新错误
        }
    }
}
