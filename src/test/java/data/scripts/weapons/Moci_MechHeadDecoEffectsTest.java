/*
 * Tests four head-deco effects on a mech facing 90, each with a HEAD weapon and a HEAD_LIGHT
 * weapon. mech() builds the ship and sets an enemy at a given bearing as its target. The tests
 * then check how far the head turns toward the target, how fast it turns, and which animation
 * frame the head or light shows for that bearing. The last test checks that an AI system target
 * takes priority only while the ship has an AI.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.junit.jupiter.api.Assertions.*;

/** The four head decos: the head turns part-way toward the target at 8 degrees a second; frames follow the bearing. */
class Moci_MechHeadDecoEffectsTest {
    ShipAPI ship;
    WeaponAPI head, light;

    /** A mech facing 90 with the effect on its HEAD weapon, a HEAD_LIGHT weapon, and an enemy at that bearing as its target. */
    void mech(Class<?> effect, float bearing) {
        Host.newGame();
        WeaponSpecAPI spec = Global.getSettings().getWeaponSpec("head");
        spec.everyFrameEffectClass = effect;
        spec.numFrames = 10;
        Global.getSettings().getWeaponSpec("light").numFrames = 7;
        Global.getSettings().getVariant("mech_v").addWeapon("HEAD", "head");
        Global.getSettings().getVariant("mech_v").addWeapon("HEAD_LIGHT", "light");
        ship = Host.ship("mech_v", 0, new Vector2f());
        head = ship.getAllWeapons().get(0);
        light = ship.getAllWeapons().get(1);
        // The target must exist before the first frame, so the head has something to turn toward.
        ship.setShipTarget(enemyAt(bearing));
    }

    ShipAPI enemyAt(float bearing) {
        // The enemy is 1000 units out at 90 plus the bearing, so the bearing is measured from the
        // mech's facing.
        return Host.ship("enemy_v", 1, MathUtils.getPointOnCircumference(new Vector2f(), 1000f, 90f + bearing));
    }

    @Test
    void lightingHeadTurnsATenthTowardTheTargetAndPicksItsOwnFrame() {
        mech(Moci_MechLightingHeadDecoWeaponEfect.class, 90f);
        // Playback is started here so the test can check that the effect pauses it and picks the
        // frame itself.
        head.getAnimation().play();
        Host.run(0.5f);
        // After 0.5 s at 8 degrees a second the head has turned 4 degrees, from 90 to 94.
        assertEquals(94f, head.getCurrAngle(), 0.2f); // 8 degrees a second
        Host.run(1f);
        assertEquals(99f, head.getCurrAngle(), 0.01f); // 10% of 90
        assertEquals(1, head.getAnimation().getFrame()); // bearing beyond 20 to the left; playback paused
        ship.setShipTarget(enemyAt(-12f));
        Host.frame();
        // A target 12 degrees to the right gives frame 7.
        assertEquals(7, head.getAnimation().getFrame());
        ship.setShipTarget(null);
        Host.run(2f);
        assertEquals(0, head.getAnimation().getFrame());
        // With no target, the head returns to the ship's facing and the frame returns to 0.
        assertEquals(90f, head.getCurrAngle(), 0.01f);
    }

    @Test
    void jadeHeadTurnsFortyPercentAndLeadsTheHeadLight() {
        mech(Moci_MechLightingHeadDeco_JADEWeaponEffect.class, 90f);
        Host.run(5f);
        // 40% of a 90-degree bearing is 36, and 5 s at 8 degrees a second would allow 40, so the
        // head settles at 126.
        assertEquals(126f, head.getCurrAngle(), 0.01f);
        // The light copies the head's angle exactly.
        assertEquals(head.getCurrAngle(), light.getCurrAngle(), 0.001f);
        assertEquals(1, light.getAnimation().getFrame());
        ship.setShipTarget(enemyAt(-10f));
        Host.frame();
        assertEquals(3, light.getAnimation().getFrame());
        ship.setShipTarget(null);
        Host.frame();
        assertEquals(0, light.getAnimation().getFrame());
    }

    @Test
    void msn02HeadLightUsesThirtyDegreeBands() {
        mech(Moci_MechLightingHeadDeco_MSN02_WeaponEfect.class, -45f);
        Host.run(1f);
        // After 1 s the turn speed limits the head to 8 degrees, so it reaches 82, not its final
        // angle.
        assertEquals(82f, head.getCurrAngle(), 0.2f);
        assertEquals(head.getCurrAngle(), light.getCurrAngle(), 0.001f);
        // A bearing of -45 falls in the band for frame 5, and 75 in the band for frame 1.
        assertEquals(5, light.getAnimation().getFrame());
        ship.setShipTarget(enemyAt(75f));
        Host.frame();
        assertEquals(1, light.getAnimation().getFrame());
    }

    @Test
    void msHeadLightUsesFiveBands() {
        mech(Moci_MechLightingHeadDeco_MSWeaponEffect.class, -30f);
        Host.run(1f);
        assertEquals(4, light.getAnimation().getFrame());
        assertEquals(head.getCurrAngle(), light.getCurrAngle(), 0.001f);
        ship.setShipTarget(enemyAt(10f));
        Host.frame();
        assertEquals(3, light.getAnimation().getFrame());
    }

    @Test
    void theAiSystemTargetWinsOnlyWhileTheShipHasAnAi() {
        mech(Moci_MechLightingHeadDeco_MSWeaponEffect.class, -30f);
        // The AI flag names a target at 60 while the ship target stays at -30; frame 1 shows the
        // flagged target is used.
        ship.getAIFlags().setFlag(AIFlags.TARGET_FOR_SHIP_SYSTEM, 10f, enemyAt(60f));
        Host.frame();
        assertEquals(1, light.getAnimation().getFrame());
        // Without an AI the flag is ignored, and the ship target at -30 gives frame 4 again.
        ship.setShipAI(null);
        Host.frame();
        assertEquals(4, light.getAnimation().getFrame());
    }
}
