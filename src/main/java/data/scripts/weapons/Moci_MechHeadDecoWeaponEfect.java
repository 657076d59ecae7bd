/*
 * Base every-frame weapon plugin whose advance is empty, so attaching it alone does nothing;
 * behavior comes from subclasses overriding advance.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

/**
 * 机甲头部装饰武器效果的基类
 * 各头部装饰（Lighting / JADE / MS / MSN02）覆盖advance，实现各自的头部跟随与头灯帧控制
 */
public class Moci_MechHeadDecoWeaponEfect implements EveryFrameWeaponEffectPlugin {

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // 基类不做任何事，由子类实现
    }
}
