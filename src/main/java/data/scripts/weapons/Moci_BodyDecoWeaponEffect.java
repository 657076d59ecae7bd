/*
 * Ties hidden weapons to a child armor module. While the module in station slot BODY_ARMOR_HWS is
 * alive, the linked weapons in slots WS0001 and WS0002 get their ammo refilled periodically. Once
 * it is gone, or if it was never found, they are blocked from firing, removed from weapon groups
 * and disabled. The first frame finds the module and the linked weapons and makes the weapons
 * invisible; after that, each frame switches this weapon's own frame to show whether the armor is
 * alive.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileRenderDataAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Moci_BodyDecoWeaponEffect implements EveryFrameWeaponEffectPlugin {
    boolean init = false;
    private List<WeaponAPI> linkedWeapons = new ArrayList<>();
    private ShipAPI armor = null;

    // Slot ID to link
    private static final Set<String> LINKED_SLOT_IDS = new HashSet<>(Arrays.asList(
            "WS0001", "WS0002"
    ));

    // Ammo reload interval (seconds)
    private static final float AMMO_RELOAD_INTERVAL = 12.5f;
    private float ammoReloadTimer = 0f;
    private boolean weaponsRemovedFromGroups = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;

        if (!init) {
            // Set before the search, so the lookup runs only once even when no armor module or
            // linked weapon is found.
            init = true;
            ShipAPI ship = weapon.getShip();

            // 寻找船体装甲插槽
            for (ShipAPI module : ship.getChildModulesCopy()) {
                if(module.getStationSlot() != null) {
                    if(module.getStationSlot().getId().equals("BODY_ARMOR_HWS")) {
                        armor = module;
                        break;
                    }
                }
            }

            // 寻找链接武器并完全隐藏
            for (WeaponAPI w : ship.getAllWeapons()) {
                if (w.getSlot() != null && LINKED_SLOT_IDS.contains(w.getSlot().getId())) {
                    linkedWeapons.add(w);

                    // 完全隐藏透明色
                    Color transparentColor = new Color(0, 0, 0, 0);

                    if (w.getSprite() != null) w.getSprite().setColor(transparentColor);
                    if (w.getBarrelSpriteAPI() != null) w.getBarrelSpriteAPI().setColor(transparentColor);
                    if (w.getUnderSpriteAPI() != null) w.getUnderSpriteAPI().setColor(transparentColor);
                    if (w.getGlowSpriteAPI() != null) w.getGlowSpriteAPI().setColor(transparentColor);

                    // 处理导弹渲染
                    if (w.getMissileRenderData() != null) {
                        for (MissileRenderDataAPI render : w.getMissileRenderData()) {
                            // Missile sprites on the weapon are shrunk to zero size, since
                            // recolouring the weapon sprites does not cover them.
                            render.getSprite().setWidth(0f);
                            render.getSprite().setHeight(0f);
                        }
                    }
                }
            }
        }

        // 同步武器帧动画
        if (weapon.getAnimation() != null) {
            if(armor != null && armor.isAlive()) {
                // Frame 0 while the armor is alive; frame 1 once it is destroyed or absent.
                weapon.getAnimation().setFrame(0);
            } else {
                weapon.getAnimation().setFrame(1);
            }
        }

        // 管理链接武器
        if(armor != null && armor.isAlive()) {
            // 装甲存活时清除移除标记
            if (this.weaponsRemovedFromGroups) {
                this.weaponsRemovedFromGroups = false;
            }

            // 弹药补充逻辑
            ammoReloadTimer += amount;
            // The timer runs only while the armor is alive; every 12.5 seconds, each linked weapon
            // that uses ammo is refilled to its max.
            if (ammoReloadTimer >= AMMO_RELOAD_INTERVAL) {
                for (WeaponAPI w : linkedWeapons) {
                    if (w != null && w.getMaxAmmo() > 0) {
                        w.setAmmo(w.getMaxAmmo());
                    }
                }
                ammoReloadTimer = 0f;
            }
        } else {
            // 装甲破坏时禁止所有链接武器开火
            for (WeaponAPI w : linkedWeapons) {
                if (w != null) {
                    // The no-fire flag covers a single frame, so it is reapplied every frame the
                    // armor is down.
                    w.setForceNoFireOneFrame(true);
                }
            }
            // 将链接武器从武器组移除并禁用（只执行一次）
            if (!this.weaponsRemovedFromGroups) {
                ShipAPI ship = weapon.getShip();
                if (ship != null) {
                    for (WeaponAPI w : linkedWeapons) {
                        if (w != null) {
                            ship.removeWeaponFromGroups(w);
                            w.disable(true);
                        }
                    }
                    this.weaponsRemovedFromGroups = true;
                }
            }
        }
    }
}
