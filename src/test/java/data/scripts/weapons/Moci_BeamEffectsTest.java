/*
 * Runs two beam effects in a duel between a source ship at the origin and a target 400 units up.
 * fight registers the beam with the effect under test, fits it, spawns both ships and holds the
 * trigger. The warp tests read the target's motion and the source's speed and turn rate. The NZ333
 * tests count the render entities held by BoxUtil's static manager. The last test loads the
 * wrapper through a class loader that hides BoxUtil's entity classes.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import host.Host;
import org.boxutil.base.BaseRenderData;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.CurveEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Beam effects: Moci_WarpBeamEffect (pull and self-slow) and Moci_NZ333BeamEffectWrapper (with BoxUtil, the NZ333 curve along the beam). */
class Moci_BeamEffectsTest {
    /**
     * Set by fight, which every test calls first.
     */
    CombatEngineAPI engine;
    ShipAPI source, target;
    WeaponAPI beam;

    @BeforeEach
    void setUp() {
        Host.newGame();
        engine = Global.getCombatEngine();
    }

    /** A source at the origin facing the target 400 away, with the effect on its beam weapon. */
    void fight(Class<?> effect, float targetMass) {
        WeaponRig.beam("beam", effect);
        Global.getSettings().getVariant("src_v").addWeapon("WS1", "beam");
        // The mass goes on the hull spec before the target is spawned from it.
        Global.getSettings().getHullSpec("tgt").mass = targetMass;
        source = Host.ship("src_v", 0, new Vector2f());
        target = Host.ship("tgt_v", 1, new Vector2f(0f, 400f));
        beam = source.getAllWeapons().get(0);
        Host.frame();
        beam.hostSetTrigger(true);
    }

    float sourceSpeedMult() {
        // The result is 1 when the source is unslowed, and the warp debuff shows as 0.9.
        return source.getMaxSpeed() / Global.getSettings().getHullSpec("src").maxSpeed;
    }

    @Test
    void warpBeamPullsALightTargetInThenHoldsItAndSlowsItsShip() {
        fight(Moci_WarpBeamEffect.class, 150f);
        Host.run(0.5f);
        // After half a second the target is moving down, toward the source, faster than 50 units a
        // second.
        assertTrue(target.getVelocity().y < -50f);
        assertEquals(0.9f, sourceSpeedMult(), 0.001f);
        assertEquals(27f, source.getMaxTurnRate(), 0.001f);
        // After 3.5 s in all, the target ends near the source and nearly still.
        Host.run(3f);
        assertTrue(target.getLocation().y < 140f); // within 1.4 x both radii
        assertEquals(0f, target.getVelocity().length(), 1f); // damped there
        beam.hostSetTrigger(false);
        Host.run(1.5f);
        // At 1.5 s after release the slow is still on, and by 2.5 s it has run out.
        assertEquals(0.9f, sourceSpeedMult(), 0.001f); // lasts 2 s after the last hit
        Host.run(1f);
        assertEquals(1f, sourceSpeedMult(), 0.001f);
    }

    @Test
    void warpBeamCannotMoveATargetOfTwiceItsShipsMass() {
        fight(Moci_WarpBeamEffect.class, 250f);
        Host.run(1f);
        // At 250 the target neither moves nor has its mass altered, yet the source is still slowed
        // by hitting it.
        assertEquals(0f, target.getVelocity().length(), 0.001f);
        assertEquals(250f, target.getMass(), 0.001f);
        assertEquals(0.9f, sourceSpeedMult(), 0.001f);
    }

    @Test
    void warpBeamDebuffOutlivesAPause() {
        fight(Moci_WarpBeamEffect.class, 250f);
        Host.run(0.5f);
        engine.paused = true;
        Host.run(0.1f);
        engine.paused = false;
        // A single listener after the pause shows the debuff was neither dropped nor added twice.
        assertEquals(1, source.getListeners(AdvanceableListener.class).size());
        beam.hostSetTrigger(false);
        Host.run(1f);
        // One second after release is within the 2 s the debuff lasts.
        assertEquals(0.9f, sourceSpeedMult(), 0.001f);
        beam.hostSetTrigger(true);
        Host.run(3f); // still hitting: refreshed
        assertEquals(0.9f, sourceSpeedMult(), 0.001f);
    }

    @Test
    void nz333WrapperDrawsACurveAlongTheBeamUntilItStops() {
        // ENTITIES is static and may hold entries from earlier tests, so only entries added after
        // this point are counted.
        int before = CombatRenderingManager.ENTITIES.size();
        fight(Moci_NZ333BeamEffectWrapper.class, 100f); // the host has BoxUtil loaded
        Host.run(0.5f);
        List<BaseRenderData> added = new ArrayList<>(CombatRenderingManager.ENTITIES.subList(before, CombatRenderingManager.ENTITIES.size()));
        assertEquals(1, added.size());
        CurveEntity curve = (CurveEntity) added.get(0);
        assertEquals(340f, curve.extent, 1f); // from the muzzle (10 out) to the target's edge (50 in)
        // m31 is the y of the translation, so the curve starts at the muzzle, 10 up from the
        // source.
        assertEquals(10f, curve.getModelMatrix().m31, 0.01f);
        assertEquals(1f, curve.fillStartAlpha, 0.001f);
        beam.hostSetTrigger(false);
        Host.run(0.5f);
        // Releasing the trigger ends the curve. Half a second later it is flagged for deletion and
        // gone from the list.
        assertTrue(curve.hasDelete());
        assertFalse(CombatRenderingManager.ENTITIES.contains(curve));
    }

    @Test
    void nz333WrapperTurnsOffWhenTheEffectCannotLink() throws Exception {
        // the wrapper and the effect loaded where BoxUtil's entity classes are missing
        ClassLoader noBoxUtil = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("org.boxutil.units")) throw new ClassNotFoundException(name);
                if (!name.startsWith("data.scripts.weapons.Moci_NZ333") || findLoadedClass(name) != null) return super.loadClass(name, resolve);
                try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] b = in.readAllBytes();
                    return defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // The wrapper used here is the copy from that loader, not the one this test class links
        // against.
        fight(noBoxUtil.loadClass(Moci_NZ333BeamEffectWrapper.class.getName()), 100f);
        int before = CombatRenderingManager.ENTITIES.size();
        Host.run(0.5f);
        // No curve is added when the effect cannot link.
        assertEquals(before, CombatRenderingManager.ENTITIES.size());
        assertTrue(target.getHitpoints() < target.getMaxHitpoints()); // the beam itself fires on
    }
}
