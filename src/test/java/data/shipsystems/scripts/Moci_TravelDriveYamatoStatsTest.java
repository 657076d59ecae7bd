/*
 * Checks that the Yamato travel drive raises max speed and lowers turn rate and hull damage taken
 * while on. It damages a close enemy but not a distant enemy or an ally, undoes its stat changes
 * in cooldown, and starts fresh on a second use. LightShader.ACTIVE is static, so it is cleared
 * first. The same script instance serves both uses, so the jitter value and the light and layer
 * counts can be compared across them.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import host.Host;
import org.dark.shaders.light.LightShader;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

class Moci_TravelDriveYamatoStatsTest {
    @Test
    void speedsUpBurnsEnemiesAtTheBowAndEachUseStartsAfresh() {
        Host.newGame();
        LightShader.ACTIVE.clear();
        ShipAPI ship = Host.ship("yamato_v", 0, new Vector2f());
        Moci_TravelDriveYamatoStats script = new Moci_TravelDriveYamatoStats();
        ShipSystemAPI system = new ShipSystemAPI("Moci_traveldrive_yamato", script, null);
        system.chargeUpDur = 0.5f;
        system.chargeActiveDur = 1f;
        system.chargeDownDur = 0.5f;
        system.cooldownDur = 0.5f;
        ship.setSystem(system);
        ShipAPI close = Host.ship("target_v", 1, new Vector2f(75f, 0f)); // within the smoke width (about 30) of its edge
        ShipAPI far = Host.ship("target_v", 1, new Vector2f(0f, 300f));
        ShipAPI ally = Host.ship("target_v", 0, new Vector2f(-75f, 0f));

        ship.useSystem();
        // 0.25 s is halfway through the 0.5 s charge-up; the jitter read here is the reference for
        // the second use.
        Host.run(0.25f);
        float firstJitter = ship.jitter.get(script);
        assertEquals(1, LightShader.ACTIVE.size());
        Host.run(0.5f);
        // At 0.75 s the system is in its 1 s active phase: speed 300, turn rate 3 and hull damage
        // taken scaled to 0.75.
        assertEquals(300f, ship.getMaxSpeed(), 0.01f);
        assertEquals(3f, ship.getMaxTurnRate(), 0.01f);
        assertEquals(0.75f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0.001f);
        // At 2.25 s the 2 s of charge-up, active and charge-down are over and the 0.5 s cooldown
        // has begun.
        Host.run(1.5f);

        assertEquals(ShipSystemAPI.SystemState.COOLDOWN, system.getState());
        assertTrue(close.getHitpoints() < close.getMaxHitpoints());
        assertEquals(far.getMaxHitpoints(), far.getHitpoints());
        assertEquals(ally.getMaxHitpoints(), ally.getHitpoints());
        assertEquals(100f, ship.getMaxSpeed(), 0.01f);
        assertEquals(1f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), 0.001f);
        assertTrue(LightShader.ACTIVE.isEmpty());

        // 0.6 s outlasts the rest of the cooldown, so the system can be used again.
        Host.run(0.6f);
        ship.useSystem();
        Host.run(0.25f);
        assertEquals(firstJitter, ship.jitter.get(script), 0.001f); // the jitter clock started from 0 again
        assertEquals(1, LightShader.ACTIVE.size()); // and the second use has its light too
        assertEquals(2, Global.getCombatEngine().getLayeredPluginCount()); // the two vortex layers are reused
    }
}
