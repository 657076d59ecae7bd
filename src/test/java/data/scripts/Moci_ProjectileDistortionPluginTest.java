/*
 * Checks the plugin that puts a wave distortion on Moci_mjolnir shots. A test ship carrying
 * Moci_mjolnir and a lightmg fires both weapons, and only the Moci_mjolnir_shot should gain a wave
 * in DistortionShader. The plugin's tracking map is read from the engine's custom data under
 * Moci_ProjectileDistortions. The tests follow a wave from its creation, through following the
 * shot, to fading and removal when the shot expires or hits. Setup clears DistortionShader's
 * lists, which are reached through the class rather than an instance, and shadersAllowed is set
 * back to true after each test for the same reason.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import host.Host;
import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.dark.shaders.util.ShaderLib;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class Moci_ProjectileDistortionPluginTest {
    CombatEngineAPI engine;
    ShipAPI ship;

    @BeforeEach
    void combat() {
        Host.newGame();
        DistortionShader.ACTIVE.clear();
        DistortionShader.ADDED.clear();
        Global.getSettings().getVariant("Moci_Yamato_test").addWeapon("WS1", "Moci_mjolnir");
        Global.getSettings().getVariant("Moci_Yamato_test").addWeapon("WS2", "lightmg");
        engine = Host.newCombat();
        ship = Host.ship("Moci_Yamato_test", 0, new Vector2f());
    }

    @AfterEach
    void shadersBackOn() {
        ShaderLib.shadersAllowed = true;
    }

    /** Both weapons fire one shot; the frame after, the plugin has seen them. */
    private DamagingProjectileAPI fireBoth() {
        for (WeaponAPI w : ship.getAllWeapons()) w.setForceFireOneFrame(true);
        Host.frame();
        Host.frame();
        // orElseThrow fails the test if the main gun's shot never spawned.
        return engine.getProjectiles().stream().filter(p -> p.getProjectileSpecId().equals("Moci_mjolnir_shot")).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private Map<DamagingProjectileAPI, WaveDistortion> tracked() {
        return (Map<DamagingProjectileAPI, WaveDistortion>) engine.getCustomData().get("Moci_ProjectileDistortions");
    }

    @Test
    void aMainGunShotCarriesAWaveUntilItIsGone() {
        DamagingProjectileAPI shot = fireBoth();
        // Two projectiles, one from each weapon; the lightmg shot is the one without a wave.
        assertEquals(2, engine.getProjectiles().size());
        assertEquals(1, DistortionShader.ADDED.size(), "only the named shot gets a distortion");
        WaveDistortion wave = (WaveDistortion) DistortionShader.ADDED.get(0);
        // The wave is created with intensity 5, size 50 and flipped.
        assertEquals(5f, wave.getIntensity());
        assertEquals(50f, wave.getSize());
        assertTrue(wave.isFlipped());

        Host.run(0.3f);
        // set to the shot's place at the start of the frame, before the shot moved on
        assertEquals(shot.getLocation().y - shot.getVelocity().y * Host.FRAME, wave.getLocation().y, 0.01f);
        assertEquals(shot.getLocation().x, wave.getLocation().x, 0.01f);
        assertFalse(wave.isFading());

        Host.run(1f); // flight 0.75 s, then the shot fades out and leaves play
        assertFalse(engine.getProjectiles().contains(shot));
        assertTrue(DistortionShader.ACTIVE.isEmpty(), "the wave faded and was dropped");
        assertTrue(tracked().isEmpty());
        // ADDED still holds the one wave after ACTIVE has been emptied, so it records every wave
        // added, including those that are gone.
        assertEquals(1, DistortionShader.ADDED.size());
    }

    @Test
    void aShotThatHitsLosesItsWaveAtOnce() {
        // An enemy on side 1, 200 units ahead along the ship's facing of 90, so the shot runs into
        // it.
        Host.ship("Moci_Yamato_test", 1, new Vector2f(0f, 200f));
        DamagingProjectileAPI shot = fireBoth();
        WaveDistortion wave = (WaveDistortion) DistortionShader.ADDED.get(0);
        // The shot gets up to 60 frames to land a hit.
        for (int i = 0; i < 60 && !shot.didDamage(); i++) Host.frame();
        assertTrue(shot.didDamage());
        // One frame after the hit, the wave is fading and no longer tracked; 0.25 s later it has
        // left ACTIVE as well.
        Host.frame();
        assertTrue(wave.isFading());
        assertTrue(tracked().isEmpty());
        Host.run(0.25f);
        assertTrue(DistortionShader.ACTIVE.isEmpty());
    }

    @Test
    void noDistortionsWithoutShaders() {
        // With shaders not allowed, the shot still fires but no wave is ever added.
        ShaderLib.shadersAllowed = false;
        fireBoth();
        assertTrue(DistortionShader.ADDED.isEmpty());
    }
}
