/*
 * Checks four weapon effects on mech and body hulls. The first is a body animation that plays
 * forward and back, and the second a blinker looping at its frame rate. The third covers weapons
 * tied to an armour module, and the fourth a glow that follows the main-gun charge. Each test
 * registers a spec with its effect, fits it to a variant and spawns the ship. It then reads sprite
 * frames and colours after stepping the game with Host.frame or Host.run.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** Body animations, the armour-linked weapons and the main-gun charge glow. */
class Moci_BodyAndBlinkerEffectsTest {
    @BeforeEach
    void setUp() {
        Host.newGame();
    }

    @Test
    void bodyAnimationPlaysForthAndBack() {
        // Five frames, 0 to 4, played at 10 a second.
        WeaponSpecAPI s = spec("body", Moci_BodyAnimationWeaponEffect.class);
        s.numFrames = 5;
        s.frameRate = 10f;
        Global.getSettings().getVariant("mech_v").addWeapon("BODY", "body");
        WeaponAPI w = weapon(Host.ship("mech_v", 0, new Vector2f()), "BODY");
        // One frame number is recorded per game frame.
        int[] frames = new int[54];
        for (int i = 0; i < frames.length; i++) { Host.frame(); frames[i] = w.getAnimation().getFrame(); }
        assertEquals(4, frames[23]); // 10 frames a second: the last frame after 0.4 s
        // Frames never decrease up to index 23 and never increase up to 48, which makes one full
        // pass forward and back. Index 53 then shows the animation moving forward again.
        for (int i = 1; i <= 48; i++) assertTrue(i <= 23 ? frames[i] >= frames[i - 1] : frames[i] <= frames[i - 1], "frame " + i);
        assertEquals(0, frames[48]); // and back at the first after 0.8 s
        assertEquals(1, frames[53]);
    }

    @Test
    void remnantBlinkerLoopsAtTheMappedRateAndStopsWhileVenting() {
        WeaponSpecAPI s = spec("blink", Moci_BlinkerEffect_Remnants.class);
        s.numFrames = 3;
        s.frameRate = 1f; // 1 maps to 1 frame a second
        Global.getSettings().getVariant("mech_v").addWeapon("B", "blink");
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        WeaponAPI w = weapon(ship, "B");
        // With three frames at one a second, 1.5 s shows frame 1 and 2.5 s shows frame 2.
        Host.run(1.5f);
        assertEquals(1, w.getAnimation().getFrame());
        Host.run(1f);
        assertEquals(2, w.getAnimation().getFrame());
        // Flux is added first so there is something to vent, and the next frame shows the blinker
        // reset to frame 0.
        ship.getFluxTracker().increaseFlux(500f, false);
        ship.getFluxTracker().ventFlux();
        Host.frame();
        assertEquals(0, w.getAnimation().getFrame());
    }

    @Test
    void linkedWeaponsHideRefillWhileTheArmourLivesAndAreDisabledOnceItDies() {
        // The deco has two frames: 0 while the armour lives and 1 after it dies.
        spec("bodydeco", Moci_BodyDecoWeaponEffect.class).numFrames = 2;
        spec("gun", null).maxAmmo = 10;
        Global.getSettings().getVariant("body_v").addWeapon("DECO", "bodydeco");
        WeaponGroupSpec group = new WeaponGroupSpec();
        // Both guns go in one weapon group, which the effect later empties.
        for (String slot : new String[]{"WS0001", "WS0002"}) {
            Global.getSettings().getVariant("body_v").addWeapon(slot, "gun");
            group.addSlot(slot);
        }
        Global.getSettings().getVariant("body_v").addWeaponGroup(group);
        ShipAPI ship = Host.ship("body_v", 0, new Vector2f());
        ShipAPI armor = Host.ship("armor_v", 0, new Vector2f());
        // The armour module is attached to the body as a station in the BODY_ARMOR_HWS slot.
        armor.setParentStation(ship);
        armor.setStationSlot(new WeaponSlotAPI("BODY_ARMOR_HWS", new Vector2f(), 0, 0));
        WeaponAPI deco = weapon(ship, "DECO"), gun = weapon(ship, "WS0001");
        // The ammo is emptied so the refill can be seen later. One frame then makes both linked
        // guns fully transparent, sprite and glow alike.
        gun.setAmmo(0);
        Host.frame();
        assertEquals(new Color(0, 0, 0, 0), gun.getSprite().getColor());
        assertEquals(new Color(0, 0, 0, 0), weapon(ship, "WS0002").getGlowSpriteAPI().getColor());
        assertEquals(0, deco.getAnimation().getFrame());
        // By 12.6 s the emptied gun is back to its maximum of 10.
        Host.run(12.6f);
        assertEquals(10, gun.getAmmo());

        kill(armor);
        // The trigger is held so that a gun still able to fire would spend ammo. Ammo staying at
        // 10 shows it did not fire.
        gun.hostSetTrigger(true);
        Host.run(0.5f);
        assertEquals(1, deco.getAnimation().getFrame());
        assertTrue(gun.isDisabled());
        assertTrue(ship.getWeaponGroupsCopy().get(0).getWeaponsCopy().isEmpty());
        assertEquals(10, gun.getAmmo());
    }

    @Test
    void mainGunChargeLightsTheBlinkerAndDimsHullAndOtherWeapons() {
        // A 1 s charge-up, so half a second of fire leaves MAIN_1 about half charged.
        WeaponSpecAPI main = spec("main", null);
        main.chargeupTime = 1f;
        spec("glow", Moci_MainWeaponChargeBlinker.class).glowColor = Color.ORANGE;
        for (String slot : new String[]{"MAIN_1", "MAIN_2"}) Global.getSettings().getVariant("mech_v").addWeapon(slot, "main");
        Global.getSettings().getVariant("mech_v").addWeapon("GLOW", "glow");
        Global.getSettings().getVariant("mech_v").addWeapon("OTHER", "gun");
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f());
        WeaponAPI m1 = weapon(ship, "MAIN_1"), glow = weapon(ship, "GLOW");
        // LightShader.ACTIVE is static, and clearing it makes the blinker's light the first entry.
        LightShader.ACTIVE.clear();
        fire(m1, 0.5f);
        float avg = m1.getChargeLevel() / 2f; // MAIN_2 holds no charge
        // Half a charge averaged over the two main guns: 0.5 / 2 = 0.25.
        assertEquals(0.25f, avg, 0.02f);
        // Worked with avg 0.25, the glow alpha is (int) 63.75 = 63 and the hull red is (int) 255 ×
        // 0.875 = 223. The other weapon's red is (int) 255 × 0.85 = 216, the light intensity 1.0
        // and the light size 250.
        assertEquals((int) (avg * 255), glow.getSprite().getColor().getAlpha());
        assertEquals((int) (255 * (1 - avg * 0.5f)), ship.getSpriteAPI().getColor().getRed());
        assertEquals((int) (255 * (1 - avg * 0.6f)), weapon(ship, "OTHER").getSprite().getColor().getRed());
        assertEquals(Color.WHITE, weapon(ship, "MAIN_2").getSprite().getColor()); // main guns are not dimmed
        StandardLight light = LightShader.ACTIVE.get(0);
        assertEquals(0.8f + 0.8f * avg, light.intensity, 0.001f);
        assertEquals(200f + 200f * avg, light.size, 0.01f);
        assertEquals(Color.ORANGE, light.color);
        assertEquals(glow.getLocation(), light.location);

        // The same light object is kept after death and zeroed rather than replaced, while the
        // colours return to full.
        kill(ship);
        Host.frame();
        assertEquals(0, glow.getSprite().getColor().getAlpha());
        assertEquals(255, ship.getSpriteAPI().getColor().getRed());
        assertEquals(0f, light.intensity); // no glow left
        assertEquals(0f, light.size);
    }
}
