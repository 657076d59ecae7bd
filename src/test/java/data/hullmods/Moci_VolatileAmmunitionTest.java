/*
 * Tests Moci_VolatileAmmunition on the boat hull. setUp gives the hull 1e7 hit points and two
 * 100-round missile racks, at the front and the back. Kinetic hits of 500 that miss the shield are
 * expected to set off some detonations. Each detonation takes one round from the rack nearest the
 * hit and adds one engine explosion. Hits of 499, shield hits, and a ship without missiles never
 * detonate. The mod also doubles explosion damage and radius.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_VolatileAmmunitionTest {
    static final String ID = "Moci_VolatileAmmunition";

    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod(ID, new Moci_VolatileAmmunition());
        // This many hit points keep the ship alive through 40 heavy hits.
        Global.getSettings().getHullSpec("boat").hitpoints = 1e7f;
        WeaponSpecAPI rack = Global.getSettings().getWeaponSpec("rack");
        rack.type = WeaponAPI.WeaponType.MISSILE;
        rack.maxAmmo = 100;
        rack.damage = 400f;
        Global.getSettings().getHullSpec("boat").weaponSlots.add(new WeaponSlotAPI("FRONT", new Vector2f(40f, 0f), 0f, 0f));
        Global.getSettings().getHullSpec("boat").weaponSlots.add(new WeaponSlotAPI("BACK", new Vector2f(-40f, 0f), 0f, 0f));
        Global.getSettings().getVariant("boat_v").addWeapon("FRONT", "rack");
        Global.getSettings().getVariant("boat_v").addWeapon("BACK", "rack");
        Global.getSettings().getVariant("boat_gun").addWeapon("FRONT", "gun");
    }

    private static void hit(ShipAPI ship, float damage, int times, boolean shieldHit) {
        // Every hit lands on the FRONT slot point, 40 ahead of centre, so the front rack is always
        // the nearest.
        Vector2f front = new Vector2f(ship.getLocation().x + 40f, ship.getLocation().y);
        for (int i = 0; i < times; i++) ship.hostApplyDamage(null, front, new DamageAPI(damage, DamageType.KINETIC), shieldHit);
    }

    @Test
    void heavyHitsSetOffTheNearestMissileWeapon() {
        ShipAPI ship = Host.ship("boat_v", 0, new Vector2f(), ID);
        ShipAPI neighbour = Host.ship("boat_n", 1, new Vector2f(160f, 0f));
        CombatEngineAPI engine = Global.getCombatEngine();
        assertEquals(2f, ship.getMutableStats().getDynamic().getValue("explosion_damage_mult"), 0.001f);
        assertEquals(2f, ship.getMutableStats().getDynamic().getValue("explosion_radius_mult"), 0.001f);
        hit(ship, 500f, 40, false);
        int used = 100 - ship.getAllWeapons().get(0).getAmmo();
        // About half of 40 hits should detonate, so the bounds only demand more than none and
        // fewer than all.
        assertTrue(used > 0 && used < 40, "about half of the hits detonate: " + used);
        // The back rack must keep all 100 rounds.
        assertEquals(100, ship.getAllWeapons().get(1).getAmmo());
        assertEquals(used, engine.explosionCount);
        // The neighbour 160 away must be hurt by the explosions.
        assertTrue(neighbour.getHitpoints() < neighbour.getMaxHitpoints());
    }

    @Test
    void lightHitsShieldHitsAndShipsWithoutMissilesNeverDetonate() {
        ShipAPI ship = Host.ship("boat_v", 0, new Vector2f(), ID);
        // 499 is just under the 500 that detonates in the test above.
        hit(ship, 499f, 40, false);
        hit(ship, 900f, 40, true);
        assertEquals(100, ship.getAllWeapons().get(0).getAmmo());
        // boat_gun carries only a gun, so there is no missile weapon to set off.
        hit(Host.ship("boat_gun", 0, new Vector2f(), ID), 900f, 40, false);
        assertEquals(0, Global.getCombatEngine().explosionCount);
    }
}
