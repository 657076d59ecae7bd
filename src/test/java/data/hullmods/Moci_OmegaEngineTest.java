/*
 * Tests Moci_OmegaEngine on the omega_v variant in three parts. The first covers fixed flux and
 * ballistic projectile-speed stats and a floor of 1000 on weapon range. The second covers what the
 * mod gives a fighter through hostApplyEffectsToFighter: an alpha-core captain with phase_corps
 * and refilled missiles. The third covers engine particles spawned during combat, whose advance
 * listener must be gone once the ship is dead.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.*;

class Moci_OmegaEngineTest {
    static final String ID = "Moci_OmegaEngine";

    @BeforeEach
    void setUp() {
        Host.newGame();
        Host.hullMod(ID, new Moci_OmegaEngine());
    }

    @Test
    void statsAndARangeFloorOf1000() {
        // At 1200, "long" is above the floor and keeps its range, while "short" is expected at
        // exactly 1000; weapon 0 sits in slot A and weapon 1 in slot B.
        Global.getSettings().getWeaponSpec("long").maxRange = 1200f;
        Global.getSettings().getVariant("omega_v").addWeapon("A", "short");
        Global.getSettings().getVariant("omega_v").addWeapon("B", "long");
        ShipAPI ship = Host.ship("omega_v", 0, new Vector2f(), ID);
        assertEquals(1f, ship.getMutableStats().getHardFluxDissipationFraction().getModifiedValue(), 0.001f);
        assertEquals(1.5f, ship.getMutableStats().getBallisticProjectileSpeedMult().getModifiedValue(), 0.001f);
        assertEquals(1000f, ship.getAllWeapons().get(0).getRange(), 0.01f);
        assertEquals(1200f, ship.getAllWeapons().get(1).getRange(), 0.01f);
    }

    @Test
    void fightersGetAnAlphaCorePilotAndFreshMissiles() {
        WeaponSpecAPI swarm = Global.getSettings().getWeaponSpec("swarm");
        // Making swarm a 4-round missile and drone a fighter hull gives the wing a missile weapon
        // to reload.
        swarm.type = WeaponAPI.WeaponType.MISSILE;
        swarm.maxAmmo = 4;
        Global.getSettings().getHullSpec("drone").hullSize = ShipAPI.HullSize.FIGHTER;
        Global.getSettings().getVariant("drone_wing").addWeapon("M", "swarm");
        ShipAPI carrier = Host.ship("omega_v", 0, new Vector2f(), ID);
        ShipAPI fighter = Host.ship("drone_wing", 0, new Vector2f());
        // Emptied first, so reading 4 afterwards proves the refill to maxAmmo.
        fighter.getAllWeapons().get(0).setAmmo(0);
        carrier.hostApplyEffectsToFighter(fighter);
        assertEquals("alpha_core", fighter.getCaptain().getAICoreId());
        assertTrue(fighter.getCaptain().getStats().hasSkill("phase_corps"));
        assertEquals(4, fighter.getAllWeapons().get(0).getAmmo());
    }

    @Test
    void engineParticlesWhileAliveThenTheListenerLeaves() {
        // One engine slot at the stern is the source of the particles.
        Global.getSettings().getHullSpec("omega").engineSlots.add(new EngineSlotAPI(new Vector2f(-40f, 0f), 180f, 10f, 30f, Color.WHITE));
        ShipAPI ship = Host.ship("omega_v", 0, new Vector2f(), ID);
        Host.run(1f);
        int particles = Global.getCombatEngine().getLayeredPluginCount();
        // At one particle every 0.1 to 0.2 s, one second gives 5 to 10; the lower bound of 4
        // allows for frame timing.
        assertTrue(particles >= 4 && particles <= 10, "one every 0.1-0.2 s: " + particles);
        while (ship.isAlive()) ship.hostApplyDamage(null, null, new DamageAPI(5000f, DamageType.ENERGY), false);
        // One more frame after death lets the listener see the dead ship and remove itself.
        Host.frame();
        assertTrue(ship.getListeners(AdvanceableListener.class).isEmpty());
    }
}
