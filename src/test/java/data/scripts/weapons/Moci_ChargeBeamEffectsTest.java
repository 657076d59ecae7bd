/*
 * Checks the charge-beam effects on one weapon with a 0.5 s charge-up. Charge sounds are counted
 * in the sound player's id log, and glow or sparks through the engine's particle count. The loop
 * test calls setUp again for each effect class, so each one starts from a new game and an empty
 * log.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.Collections;
import java.util.List;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** Charge beams: one charge sound per charge cycle with glow while charging; sparks where the beam lands. */
class Moci_ChargeBeamEffectsTest {
    @BeforeEach
    void setUp() {
        Host.newGame();
        // The log is cleared here so sound counts start at zero. The loop test relies on this when
        // it calls setUp itself.
        Global.getSoundPlayer().ids.clear();
    }

    WeaponAPI chargeBeam(Class<?>... effects) {
        beam("cb", null).beamChargeupTime = 0.5f;
        // Attaches each given effect to the same spec, so one weapon can carry two.
        for (Class<?> effect : effects) name(Global.getSettings().getWeaponSpec("cb"), effect);
        Global.getSettings().getVariant("mech_v").addWeapon("GUN", "cb");
        return weapon(Host.ship("mech_v", 0, new Vector2f()), "GUN");
    }

    @Test
    void everyFrameEffectsPlayTheChargeSoundOncePerCycle() {
        for (Class<?> effect : List.of(Moci_ChargeBeam_EveryFrame.class, Moci_ChargeBeam_EveryFrameOmni.class)) {
            setUp();
            WeaponAPI w = chargeBeam(effect);
            // At 0.3 s into the charge, glow particles have already spawned.
            fire(w, 0.3f);
            CombatEngineAPI engine = Global.getCombatEngine();
            assertTrue(engine.particleCount > 0, effect.getSimpleName());
            fire(w, 1f); // held through full charge
            Host.run(0.5f); // charged down to 0
            // After a full charge and charge-down, exactly one sound was played for the whole
            // cycle.
            assertEquals(1, Collections.frequency(Global.getSoundPlayer().ids, "Moci_BeamCharge"), effect.getSimpleName());
            int particles = engine.particleCount;
            // Idle for half a second, so no new particles appear.
            Host.run(0.5f);
            assertEquals(particles, engine.particleCount, effect.getSimpleName());
            // A new charge cycle plays the sound a second time.
            fire(w, 0.3f);
            assertEquals(2, Collections.frequency(Global.getSoundPlayer().ids, "Moci_BeamCharge"), effect.getSimpleName());
        }
    }

    @Test
    void beamEffectSparksWhileTheBeamIsOn() {
        WeaponAPI w = chargeBeam(Moci_ChargeBeam_EveryFrame.class, Moci_ChargeBeam_BeamEffect.class); // the pair on one weapon
        CombatEngineAPI engine = Global.getCombatEngine();
        fire(w, 1.5f);
        // 1.5 s of firing covers the charge-up and the beam, yet plays only one sound.
        assertEquals(1, Collections.frequency(Global.getSoundPlayer().ids, "Moci_BeamCharge"));
        assertTrue(engine.particleCount > 20);
        // Once the beam has wound down, the particle count stays flat for a further half second.
        Host.run(0.6f);
        int particles = engine.particleCount;
        Host.run(0.5f);
        assertEquals(particles, engine.particleCount);
    }
}
