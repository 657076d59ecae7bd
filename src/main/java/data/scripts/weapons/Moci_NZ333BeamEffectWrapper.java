package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.Moci_bounty_plugin;

/**
 * NZ-333 Beam Effect Wrapper
 * 仅在 BoxUtil 可用时才加载实际的光束效果类
 */
public class Moci_NZ333BeamEffectWrapper implements BeamEffectPlugin, EveryFrameWeaponEffectPlugin {

    // 使用Object类型持有Moci_NZ333BeamEffect实例，实例在运行时由反射创建
    private Object actualEffect = null;
    /**
     * Turns false either when BoxUtil is absent or when the effect class fails to load or link,
     * which disables delegation for this instance.
     */
    private boolean boxUtilAvailable = false;
    private boolean initAttempted = false;

    /**
     * 确保初始化尝试只执行一次
     */
    private void ensureInit() {
        // Both advance overloads call this, so whichever runs first performs the single load
        // attempt.
        if (initAttempted) return;

        initAttempted = true;
        // 使用辅助类检查 BoxUtil 可用性
        boxUtilAvailable = Moci_bounty_plugin.isBoxUtilAvailable();

        if (boxUtilAvailable) {
            try {
                // 使用反射创建实例
                Class<?> effectClass = Class.forName("data.scripts.weapons.Moci_NZ333BeamEffect");
                actualEffect = effectClass.newInstance();
            } catch (Exception | LinkageError e) {
                // Any load, link or construction failure is logged once and the wrapper becomes a no-op.
                Global.getLogger(this.getClass()).warn("无法加载Moci_NZ333BeamEffect: " + e.getMessage());
                boxUtilAvailable = false;
            }
        }
    }

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        ensureInit();

        // 如果 BoxUtil 可用且效果实例不为null，则委托给它
        if (boxUtilAvailable && actualEffect != null) {
            // A linkage error (a missing or incompatible BoxUtil type or member) can still surface
            // on first real use of BoxUtil types; it permanently disables the effect instead of
            // failing each frame.
            try {
                ((BeamEffectPlugin) actualEffect).advance(amount, engine, beam);
            } catch (LinkageError e) {
                // 运行时类加载失败时停用效果
                boxUtilAvailable = false;
                actualEffect = null;
            }
        }
    }

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        ensureInit();

        // 如果 BoxUtil 可用且效果实例不为null，则委托给它
        if (boxUtilAvailable && actualEffect != null) {
            // The same instance serves as both beam and weapon plugin; the casts assume the loaded
            // class implements both interfaces.
            try {
                ((EveryFrameWeaponEffectPlugin) actualEffect).advance(amount, engine, weapon);
            } catch (LinkageError e) {
                // 运行时类加载失败时停用效果
                boxUtilAvailable = false;
                actualEffect = null;
            }
        }
    }
}
