/*
 * Checks two shell effects: one that splits a shell into submunitions partway to its range, and
 * one that adds visuals and a sound when an HE shell detonates. Each test changes specs first and
 * then calls fireOnce. That fits the weapon in WS1 of ship_v, builds the ship and holds the
 * trigger for exactly one frame. It then reads projectiles, particle counts and the sound log from
 * the engine and sound player.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ProximityFuseAIAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Shell effects: Moci_SplitProjectileEffect (on the weapon) and Moci_YamatoHEExplosionEffect (on the shell's spec). */
class Moci_ShellEffectsTest {
    CombatEngineAPI engine;

    @BeforeEach
    void setUp() {
        Host.newGame();
        engine = Global.getCombatEngine();
    }

    /**
     * The ship is built inside this method, so any spec change a test needs must come before the
     * call. A single triggered frame is expected to leave one shell, which tests read as index 0.
     */
    WeaponAPI fireOnce(String weaponId) {
        Global.getSettings().getVariant("ship_v").addWeapon("WS1", weaponId);
        WeaponAPI gun = Host.ship("ship_v", 0, new Vector2f()).getAllWeapons().get(0);
        gun.hostSetTrigger(true);
        Host.frame();
        gun.hostSetTrigger(false);
        return gun;
    }

    @Test
    void shellSplitsHalfwayIntoFiveFusedChildrenWithAQuarterMoreDamage() {
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("splitgun");
        spec.everyFrameEffectClass = Moci_SplitProjectileEffect.class;
        // With range 1000 the split point is 500 units out. At 500 units a second that is 1 s
        // after firing, between the 0.9 s and 1.1 s checks below.
        spec.maxRange = 1000f;
        spec.projectileSpeed = 500f;
        spec.damage = 400f;
        // The fuse makes each child carry proximity-fuse AI, which the cast on the damage check
        // needs.
        Global.getSettings().getWeaponSpec("moci_split_submunition").projectileSpec.proximityFuse = true;
        fireOnce("splitgun");
        DamagingProjectileAPI shell = engine.getProjectiles().get(0);
        Host.run(0.9f);
        assertTrue(engine.isEntityInPlay(shell));
        Host.run(0.2f);
        assertFalse(engine.isEntityInPlay(shell));
        List<DamagingProjectileAPI> children = engine.getProjectiles();
        assertEquals(5, children.size());
        for (DamagingProjectileAPI c : children) {
            assertEquals("moci_split_submunition_shot", c.getProjectileSpecId());
            // 400 × 1.25 = 500 total, shared over five children: 100 each. The fuse AI carries the
            // same value.
            assertEquals(100f, c.getDamageAmount(), 0.001f);
            assertEquals(100f, ((ProximityFuseAIAPI) c.getAI()).getDamage(), 0.001f);
            // Children fan out within 10 degrees of the shell's 90 degree heading. They move at
            // about 800, whatever the shell's own speed of 500.
            assertEquals(90f, c.getFacing(), 10.001f);
            assertEquals(800f, c.getVelocity().length(), 80.1f);
        }
        Host.run(0.5f);
        // Half a second later the count is still five, so no child reached its own split.
        assertEquals(5, engine.getProjectiles().size()); // children are not split again
    }

    @Test
    void childrenSpawnedNearTheWeaponAreNotSplitAgain() {
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("splitgun");
        spec.everyFrameEffectClass = Moci_SplitProjectileEffect.class;
        // Halving the range moves the split point close to the gun. The children then start inside
        // that distance, which could trigger another split if the effect did not exclude them.
        spec.maxRange = 500f;
        fireOnce("splitgun"); // speed 800: the shell splits about 260 from the gun
        Host.run(1f);
        assertEquals(5, engine.getProjectiles().size());
    }

    @Test
    void heShellDetonationAddsFlashSmokeSparksAndSound() {
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("yamato_he");
        ProjectileSpecAPI shell = spec.projectileSpec;
        // Giving the shell spec an explosion is what makes the HE effect run when the shell
        // detonates; the constructor values are only test settings.
        shell.explosionSpec = new DamagingExplosionSpec(0.1f, 100f, 50f, 500f, 250f, CollisionClass.PROJECTILE_FF,
                CollisionClass.PROJECTILE_FIGHTER, 5f, 5f, 0.5f, 10, Color.ORANGE, Color.ORANGE);
        shell.explosionEffect = new Moci_YamatoHEExplosionEffect();
        // The enemy side sits 300 units ahead on the line of fire, so the shell hits it within the
        // half second run below.
        ShipAPI enemy = Host.ship("enemy_v", 1, new Vector2f(0f, 300f));
        // Snapshot taken before firing, so the check below counts only sounds from this shot.
        int sounds = Global.getSoundPlayer().played;
        fireOnce("yamato_he");
        Host.run(0.5f);
        assertTrue(enemy.getHitpoints() < enemy.getMaxHitpoints());
        // An exact total of the effect's particle bursts; any change to a burst size must be
        // matched here.
        assertEquals(3 + 10 + 10 + 100, engine.particleCount);
        assertEquals(sounds + 1, Global.getSoundPlayer().played);
        assertEquals("hit_heavy_energy", Global.getSoundPlayer().ids.get(Global.getSoundPlayer().ids.size() - 1));
    }
}
