/*
 * Drives one dual-mode weapon through a full cycle in the host simulation. The spec tags set a
 * two-rocket burst half a second apart, a one-second rifle reload, the rocket projectile and the
 * rocket sound. The test empties the rifle, then watches each frame for the rocket pose and for
 * rocket projectiles. Afterwards it checks that ammo, animation frame and barrel sprite all return
 * to the rifle state.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rifle, once empty, turns into a rocket launcher, fires the rocket burst its tags name, turns back and reloads. */
class Moci_DualModeCombineWeaponEffectTest {
    @Test
    void emptyRifleFiresTheTaggedRocketBurstThenReloads() {
        Host.newGame();
        // Cleared so the later count of "rx_boom" covers only this test's shots.
        Global.getSoundPlayer().ids.clear();
        WeaponSpecAPI s = spec("dual", Moci_DualModeCombineWeaponEffect.class);
        s.maxAmmo = 3;
        s.numFrames = 7;
        s.cooldown = 0.1f;
        // The loop below looks for projectiles with spec id "rx_rocket_shot", and counts the
        // "rx_boom" sound to match the count of 2.
        s.tags.addAll(List.of("dualmode_rocket_count_2", "dualmode_rocket_delay_0.5", "dualmode_rifle_reload_1",
                "dualmode_rocket_projectile_rx_rocket", "dualmode_rocket_sound_rx_boom"));
        Global.getSettings().getVariant("mech_v").addWeapon("ARM", "dual");
        WeaponAPI w = weapon(Host.ship("mech_v", 0, new Vector2f()), "ARM");
        Host.frame();
        assertEquals(0f, w.getSprite().getWidth()); // rifle: the barrel sprite shows
        // Saved so the last assertion can prove the barrel sprite is restored to this exact width.
        float barrelWidth = w.getBarrelSpriteAPI().getWidth();

        // With three rounds and a 0.1 s cooldown, 0.4 s of firing is enough to reach 0 ammo.
        fire(w, 0.4f);
        assertEquals(0, w.getAmmo());
        // A set, because the same projectile stays in the engine's list over several frames and
        // must be counted once.
        Set<DamagingProjectileAPI> rockets = new HashSet<>();
        boolean rocketPose = false;
        for (float t = 0; t < 1.6f; t += Host.FRAME) { // transform 5/7 s, rockets at once and 0.5 s later, transform back
            Host.frame();
            for (DamagingProjectileAPI p : Global.getCombatEngine().getProjectiles())
                if (p.getProjectileSpecId().equals("rx_rocket_shot")) rockets.add(p);
            // Frame 6 is the last of the 7 frames, the rocket pose: the barrel sprite is hidden
            // and the main sprite is shown.
            if (w.getAnimation().getFrame() == 6) {
                rocketPose = true;
                assertEquals(0f, w.getBarrelSpriteAPI().getWidth());
                assertTrue(w.getSprite().getWidth() > 0f);
            }
        }
        assertTrue(rocketPose);
        assertEquals(2, rockets.size());
        assertEquals(2, Collections.frequency(Global.getSoundPlayer().ids, "rx_boom"));
        // The burst spends no rifle ammo, and the reload has not run yet.
        assertEquals(0, w.getAmmo());
        // 1.2 s is longer than the 1 s reload set by the tag.
        Host.run(1.2f);
        assertEquals(3, w.getAmmo());
        assertEquals(0, w.getAnimation().getFrame());
        assertEquals(barrelWidth, w.getBarrelSpriteAPI().getWidth());
    }
}
