/*
 * Checks the LED deco weapon and the light attached to its ship. On a timer the LED fades in and
 * out, and it stays lit with stepping frames while a MAINGUN_ weapon fires. Overload speeds the
 * cycle up and death removes the light. setUp registers the effect with 4 frames at 10 a second
 * and fits the LED before MAINGUN_1, so the two fields can be taken by index. alpha() reads the
 * LED sprite's alpha and light() finds the light tied to this ship.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** The LED waits 4 s dark, fades in and out over 2 s each, and is held lit while a MAINGUN_ weapon fires. */
class Moci_PendingBill_LEDTest {
    ShipAPI ship;
    /**
     * led is index 0 and maingun index 1, following the order the slots were added in setUp.
     */
    WeaponAPI led, maingun;

    @BeforeEach
    void setUp() {
        Host.newGame();
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("led");
        spec.everyFrameEffectClass = Moci_PendingBill_LED.class;
        spec.numFrames = 4;
        spec.frameRate = 10f;
        Global.getSettings().getWeaponSpec("main").chargeupTime = 2f;
        Global.getSettings().getVariant("bill_v").addWeapon("LED", "led");
        Global.getSettings().getVariant("bill_v").addWeapon("MAINGUN_1", "main");
        ship = Host.ship("bill_v", 0, new Vector2f());
        led = ship.getAllWeapons().get(0);
        maingun = ship.getAllWeapons().get(1);
    }

    int alpha() { return led.getSprite().getColor().getAlpha(); }

    StandardLight light() {
        // Returns null when no active light is attached to the ship, which the death check relies
        // on.
        for (StandardLight l : LightShader.ACTIVE) if (l.attachedTo == ship) return l;
        return null;
    }

    @Test
    void blinksEveryEightSecondsWithItsLight() {
        Host.run(1f); // the first blink starts at once
        // One second into a 2 s fade-in gives about half of 255.
        assertEquals(127, alpha(), 5);
        Host.run(1f);
        assertEquals(255, alpha(), 10);
        // The light follows the LED: at full alpha it reads 1.6 intensity, and when dark it reads
        // 0.8.
        assertEquals(1.6f, light().intensity, 0.04f);
        assertEquals(500f, light().size, 10f);
        Host.run(1f);
        assertEquals(127, alpha(), 10); // on the way out
        // Now 4.05 s in, just past the end of the 2 s fade-out that followed the 2 s fade-in.
        Host.run(1.05f);
        assertEquals(0, alpha());
        assertEquals(0.8f, light().intensity, 0.001f);
        // At 7.95 s the LED is still in its dark gap, which ends at 8 s.
        Host.run(3.9f); // 4 s dark
        assertEquals(0, alpha());
        // At 8.95 s, about 1 s into the second cycle's fade-in, so the cycle repeats every 8 s.
        Host.run(1f);
        assertEquals(127, alpha(), 10);
    }

    @Test
    void aFiringMainGunHoldsItLitAndStepsTheFramesToTheLast() {
        maingun.hostSetTrigger(true);
        Host.run(0.15f);
        // Firing forces full alpha at once, although the timed fade would only be at about 19
        // here.
        assertEquals(255, alpha());
        // 0.15 s at 0.1 s per frame gives frame 1. The next check, at 0.45 s, has reached frame 3,
        // the last of four, and stays there.
        assertEquals(1, led.getAnimation().getFrame()); // one frame per 0.1 s
        Host.run(0.3f);
        assertEquals(3, led.getAnimation().getFrame());
        maingun.hostSetTrigger(false);
        Host.run(0.5f);
        // After the trigger is released, the animation returns to frame 0 within 0.5 s.
        assertEquals(0, led.getAnimation().getFrame());
    }

    @Test
    void overloadDoublesTheBlinkAndDeathPutsTheLightOut() {
        // Overload lasts longer than the one second checked here.
        ship.getFluxTracker().forceOverload(10f);
        Host.run(1f);
        assertEquals(255, alpha(), 10); // fully in after 1 s instead of 2
        Global.getCombatEngine().applyDamage(ship, ship.getLocation(), 1e6f, DamageType.ENERGY, 0f, false, false, null);
        // One frame after the lethal hit is enough for the light to be removed from the active
        // list.
        Host.frame();
        assertNull(light());
    }
}
