package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** The blade swings its arc on every shot and deals one full hit per shot, less with distance. */
class Moci_Blade_BeamEffect_baseTest {
    ShipAPI ship;
    WeaponAPI blade;

    @BeforeEach
    void setUp() {
        Host.newGame();
        BeamWeaponSpecAPI s = beam("blade", Moci_Blade_BeamEffect_base.class);
        s.damage = 300f;
        s.maxRange = 400f;
        fit("mech_v", "ARM", "blade", 0, 0, 0, 60);
        // With no armour, hull loss equals the full shot damage.
        Global.getSettings().getHullSpec("target").armorRating = 0f;
        ship = Host.ship("mech_v", 0, new Vector2f());
        blade = weapon(ship, "ARM");
    }

    /** One shot: the angles the arm passes through (min, max, last). */
    float[] swing() {
        // Start values lie outside any angle, so the first frame sets min and max.
        float[] a = {999f, -999f, 0f};
        blade.hostSetTrigger(true);
        // One second with the trigger held is one shot.
        for (float t = 0; t < 1f; t += Host.FRAME) {
            Host.frame();
            a[0] = Math.min(a[0], blade.getCurrAngle());
            a[1] = Math.max(a[1], blade.getCurrAngle());
        }
        blade.hostSetTrigger(false);
        a[2] = blade.getCurrAngle();
        Host.run(0.5f);
        return a;
    }

    @Test
    void everyShotSwingsTheArmAcrossItsArcAndHitsOnceInFull() {
        ShipAPI enemy = Host.ship("target_v", 1, new Vector2f(0, 150));
        float hull = enemy.getHitpoints();
        for (int shot = 1; shot <= 2; shot++) {
            // facing 90: the arm starts on the side where it rests (right at first) and sweeps the 60 arc across
            float[] a = swing();
            assertEquals(120f, a[1], 0.01f, "shot " + shot);
            assertEquals(60f, a[0], 0.01f, "shot " + shot);
            // Each swing ends on the far side, so the next one sweeps back. The last angle
            // alternates 60, then 120.
            assertEquals(shot == 1 ? 60f : 120f, a[2], 0.01f, "shot " + shot);
            // Hull loss adds up across shots: 300, then 600.
            assertEquals(300f * shot, hull - enemy.getHitpoints(), 0.5f, "shot " + shot);
        }
        // hits spray up to 200 a second toward the target's centre, 30 degrees either way
        List<Vector2f[]> sparks = Global.getCombatEngine().hitParticles;
        assertFalse(sparks.isEmpty());
        for (Vector2f[] p : sparks) {
            assertTrue(p[1].length() > 0f && p[1].length() <= 200.01f);
            float off = MathUtils.getShortestRotation(VectorUtils.getAngle(p[0], enemy.getLocation()), VectorUtils.getFacing(p[1]));
            assertTrue(Math.abs(off) <= 30.01f, "off by " + off);
        }
    }

    @Test
    void damageFallsOffPastHalfTheRange() {
        // 400 away is past half the 400 range, so the hit falls off.
        ShipAPI enemy = Host.ship("target_v", 1, new Vector2f(0, 400));
        float hull = enemy.getHitpoints();
        swing(); // beam 400 - 10 - 50 = 340 long at best: 1 - (340 - 200) / 200 = 0.3
        assertEquals(90f, hull - enemy.getHitpoints(), 3f);
    }
}
