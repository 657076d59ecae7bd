/*
 * One instance serves as both the beam plugin and the weapon plugin, sharing mainBeam between
 * them. The beam callback creates a BoxUtil curve when none exists or the old one was deleted,
 * rebuilds its line only when the beam length changes, and each frame places it at the beam origin
 * at the beam's angle with the beam's brightness. The weapon callback deletes the curve once
 * charge reaches 0, so the next beam frame builds a new one.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.CurveEntity;
import org.boxutil.util.TransformUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * NZ-333 光束效果（需要BoxUtil，由Moci_NZ333BeamEffectWrapper按类名加载）
 * 用BoxUtil曲线沿光束绘制，停火时删除
 */
public class Moci_NZ333BeamEffect implements BeamEffectPlugin, EveryFrameWeaponEffectPlugin {

    private static final float BEAM_CORE_WIDTH = 16f;
    private static final Color BEAM_CORE_COLOR = new Color(255, 200, 230, 255);
    private static final Color BEAM_GLOW_COLOR = new Color(255, 120, 200, 150);

    private CurveEntity mainBeam = null;
    private float beamLength = 0f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        // Paused frames return early, leaving the curve as it was.
        if (engine == null || beam == null || engine.isPaused()) return;

        Vector2f from = beam.getFrom();
        Vector2f to = beam.getTo();
        float length = MathUtils.getDistance(from, to);

        // 创建曲线
        if (mainBeam == null || mainBeam.hasDelete()) {
            mainBeam = new CurveEntity();
            // -1 never equals a distance, which forces initLine on the first frame of a new curve.
            beamLength = -1f;
            mainBeam.setTexturePixels(64f);
            mainBeam.setTextureSpeed(200f);
            mainBeam.setInterpolation((short) 16);
            CombatRenderingManager.addEntity((byte) 2, mainBeam);
        }
        // 光束长度变化时重设线段（命中目标时光束变短）
        if (length != beamLength) {
            // The line is built along local +x from the origin; the model matrix below rotates it
            // and moves it to the beam start.
            mainBeam.initLine(new Vector2f(0, 0), length, BEAM_CORE_COLOR, BEAM_GLOW_COLOR, BEAM_CORE_WIDTH);
            beamLength = length;
        }
        // 亮度跟随光束
        mainBeam.setFillStartAlpha(beam.getBrightness());
        mainBeam.setFillEndAlpha(beam.getBrightness());
        mainBeam.setModelMatrix(TransformUtil.createModelMatrixVanilla(from, VectorUtils.getAngle(from, to), null));
    }

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) return;

        // 停火后光束消失，删除曲线
        if (mainBeam != null && weapon.getChargeLevel() <= 0f) {
            mainBeam.delete();
            mainBeam = null;
        }
    }
}
