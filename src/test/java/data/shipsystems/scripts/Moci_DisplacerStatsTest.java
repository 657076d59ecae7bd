/*
 * Checks a teleport system and its two static helpers. Using the system fades the ship out during
 * the 1 s charge-up and moves it 1800 ahead. At the arrival point it removes light enemy shots,
 * halves heavy ones and damages enemies, then fades the ship back in before cooldown. The second
 * test calls isLocationValid and getTeleportLocation directly: blocked points, the map edge and
 * asteroid clearance. shot() builds a kinetic projectile with a chosen owner, damage and position
 * and adds it to the engine.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_DisplacerStatsTest {
    CombatEngineAPI engine;

    @BeforeEach
    void setUp() {
        Host.newGame();
        engine = Global.getCombatEngine();
    }

    DamagingProjectileAPI shot(int owner, float damage, float x, float y) {
        // A bare projectile with no source ship or weapon; only its owner, damage and position
        // matter to the system.
        DamagingProjectileAPI p = new DamagingProjectileAPI(new ProjectileSpecAPI("shot"), null, null, new DamageAPI(damage, DamageType.KINETIC), 100f);
        p.setOwner(owner);
        p.getLocation().set(x, y);
        engine.addEntity(p);
        return p;
    }

    @Test
    void jumpsToTheTargetClearsHostileShotsAndBlastsEnemiesThere() {
        ShipAPI ship = Host.ship("displacer_v", 0, new Vector2f()); // facing 90, standing still: target 1800 ahead
        ShipSystemAPI system = new ShipSystemAPI("Moci_displacer", new Moci_DisplacerStats(), null);
        // 1 s in, 0.05 s active and 0.3 s out, so cooldown starts 1.35 s after use.
        system.chargeUpDur = 1f;
        system.chargeActiveDur = 0.05f;
        system.chargeDownDur = 0.3f;
        system.cooldownDur = 2f;
        ship.setSystem(system);
        // The enemy stands 120 past the arrival point, close enough to be caught by the blast
        // there.
        ShipAPI enemy = Host.ship("target_v", 1, new Vector2f(0f, 1920f));
        // Three shots around the target: a light enemy shot 60 to the left, a heavy enemy one 80
        // to the right and a friendly one 60 beyond.
        DamagingProjectileAPI hostile = shot(1, 100f, -60f, 1800f);
        DamagingProjectileAPI heavy = shot(1, 2000f, 80f, 1800f);
        DamagingProjectileAPI friendly = shot(0, 100f, 0f, 1860f);

        ship.useSystem();
        Host.run(0.5f);
        assertEquals(0f, ship.getAlphaMult(), 0.01f); // faded out, still at the start
        assertEquals(0f, ship.getLocation().length(), 1f);
        // Now 1.1 s in, just past the jump at the end of charge-up.
        Host.run(0.6f);

        assertEquals(0f, ship.getLocation().x, 1f);
        assertEquals(1800f, ship.getLocation().y, 1f);
        assertFalse(engine.getProjectiles().contains(hostile));
        // The 100-damage shot was removed but the 2000-damage one only had its damage modifier
        // halved. The friendly shot is left alone.
        assertEquals(0.5f, heavy.getDamage().getModifier().getModifiedValue(), 0.001f); // halved, not deleted
        assertTrue(engine.getProjectiles().contains(friendly));
        assertTrue(enemy.getHitpoints() < enemy.getMaxHitpoints());

        Host.run(0.5f);
        // At 1.6 s, past the 1.35 s the system runs before cooldown.
        assertEquals(ShipSystemAPI.SystemState.COOLDOWN, system.getState());
        assertEquals(1f, ship.getAlphaMult(), 0.001f);
        assertEquals(0, engine.getLayeredPluginCount()); // the scan visual is gone
    }

    @Test
    void aBlockedTargetMovesToTheNearestClearRingAndTheMapEdgeIsInvalid() {
        ShipAPI ship = Host.ship("displacer_v", 0, new Vector2f());
        Host.ship("target_v", 1, new Vector2f(0f, 1000f));
        Vector2f target = new Vector2f(0f, 1000f);
        // The point sits on an enemy ship, so it is not valid.
        assertFalse(Moci_DisplacerStats.isLocationValid(engine, ship, target));
        Vector2f moved = Moci_DisplacerStats.getTeleportLocation(engine, ship, target);
        assertEquals(100f, Vector2f.sub(moved, target, null).length(), 0.5f); // first clear ring: 2 radii
        assertTrue(Moci_DisplacerStats.isLocationValid(engine, ship, moved));

        // The map is centred on the origin, so half the width plus one is just off the edge.
        assertFalse(Moci_DisplacerStats.isLocationValid(engine, ship, new Vector2f(engine.getMapWidth() * 0.5f + 1f, 0f)));
        CombatEntityAPI asteroid = new CombatEntityAPI();
        asteroid.getLocation().set(3000f, 0f);
        engine.getAsteroids().add(asteroid);
        // A point 50 from the asteroid is too close and one 70 away is clear, so the required
        // clearance lies between the two.
        assertFalse(Moci_DisplacerStats.isLocationValid(engine, ship, new Vector2f(3050f, 0f)));
        assertTrue(Moci_DisplacerStats.isLocationValid(engine, ship, new Vector2f(3070f, 0f)));
    }
}
