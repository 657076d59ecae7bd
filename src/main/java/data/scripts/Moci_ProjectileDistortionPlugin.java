/*
 * Adds a wave distortion to new shots from three named main-gun projectile specs, when the shader
 * library allows shaders and buffers. A map from projectile to distortion is created in init and
 * kept in the engine's custom data. Each unpaused frame, advance picks up fresh matching shots,
 * moves each wave onto its projectile, and fades it once the projectile fades. It fades the wave
 * and drops the entry when the projectile deals damage or leaves play.
 */
package data.scripts;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.dark.shaders.util.ShaderLib;
import org.lwjgl.util.vector.Vector2f;

public class Moci_ProjectileDistortionPlugin extends BaseEveryFrameCombatPlugin {

    private static final String DATA_KEY = "Moci_ProjectileDistortions";
    private CombatEngineAPI engine;
    /**
     * Shared zero velocity for every wave. Waves do not drift on their own and are repositioned on
     * each frame instead.
     */
    private static final Vector2f ZERO = new Vector2f();

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
        // The map is replaced whenever init runs, so tracking always starts empty for a new combat
        // engine.
        engine.getCustomData().put(DATA_KEY, new HashMap<DamagingProjectileAPI, WaveDistortion>(500));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        // Without shader or buffer support, tracking stops entirely, including updates to waves
        // that already exist.
        if (!ShaderLib.areShadersAllowed() || !ShaderLib.areBuffersAllowed()) {
            return;
        }

        Map<DamagingProjectileAPI, WaveDistortion> trackedProjectiles =
            (Map<DamagingProjectileAPI, WaveDistortion>) engine.getCustomData().get(DATA_KEY);

        List<DamagingProjectileAPI> projectiles = engine.getProjectiles();

        for (DamagingProjectileAPI proj : projectiles) {
            // Only shots younger than 0.2 seconds that have not hit are candidates. A non-matching
            // spec is rechecked on each frame until it ages out.
            if (proj.didDamage() || proj.getElapsed() > 0.2f) {
                continue;
            }

            String projId = proj.getProjectileSpecId();
            // Keying by projectile instance ensures each shot gets at most one wave.
            if (projId != null && !trackedProjectiles.containsKey(proj)) {
                WaveDistortion wave = addProjectileDistortion(proj, projId);
                if (wave != null) {
                    DistortionShader.addDistortion(wave);
                    trackedProjectiles.put(proj, wave);
                }
            }
        }

        // 更新追踪的弹道位置，清理已消失的弹道
        Iterator<Map.Entry<DamagingProjectileAPI, WaveDistortion>> iter = trackedProjectiles.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<DamagingProjectileAPI, WaveDistortion> entry = iter.next();
            DamagingProjectileAPI proj = entry.getKey();
            WaveDistortion wave = entry.getValue();

            // Removal happens only here. A fading projectile keeps its entry until it deals damage
            // or leaves play.
            if (proj.didDamage() || !engine.isEntityInPlay(proj)) {
                if (!wave.isFading()) {
                    wave.fadeOutIntensity(0.2f);
                }
                iter.remove();
            } else if (proj.isFading()) {
                if (!wave.isFading()) {
                    wave.fadeOutIntensity(0.2f);
                }
            } else {
                wave.setLocation(proj.getLocation());
            }
        }
    }

    /**
     * Returns a new wave for the three matching spec ids and null for all others. Callers treat
     * null as no effect and do not track the shot.
     */
    private WaveDistortion addProjectileDistortion(DamagingProjectileAPI proj, String projId) {
        // 三种主炮弹丸的扭曲效果
        if (projId != null && (
            projId.equals("Moci_mjolnir_shot") ||
            projId.equals("Moci_Yamato_maingun_shot") ||
            projId.equals("Moci_Yamato_ET_maingun_shot")
        )) {
            // The wave starts at the projectile's current position with intensity 5 and size 50.
            WaveDistortion wave = new WaveDistortion(proj.getLocation(), ZERO);
            wave.setIntensity(5f);
            wave.setSize(50f);
            wave.flip(true);
            return wave;
        }

        return null;
    }
}
