/*
 * Tests the focus beam effect and the charge every-frame effect, using rendered curve entities and
 * played sound ids as observable output. Before each test, the shared setup clears both the entity
 * list and the sound list, so assertions see only that test's curves and cues. The tests check
 * four things: arcs and burn hit only enemies, eight charge curves sit around the muzzle, a
 * cooldown fades the charge instead of restarting it, and the beam curve tracks the beam's length.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import host.Host;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.CurveEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** The focus beam burns and arcs to the firer's enemies around its target; the charge effect keeps curves and cues sounds. */
class Moci_EnergyFocusEffectsTest {
    @BeforeEach
    void setUp() {
        Host.newGame();
        // Without this, curves from an earlier test would still count in liveCurves.
        CombatRenderingManager.ENTITIES.clear();
        Global.getSoundPlayer().ids.clear();
    }

    /**
     * "line" is the beam's curve and "smoothLine" is a charge curve; entities already marked for
     * deletion are left out, so a curve that is being removed counts as gone.
     */
    static List<CurveEntity> liveCurves(String shape) {
        return CombatRenderingManager.ENTITIES.stream().filter(e -> e instanceof CurveEntity c && shape.equals(c.shape) && !c.hasDelete())
                .map(e -> (CurveEntity) e).toList();
    }

    @Test
    void beamArcsOnlyToTheFirersEnemiesAroundItsTarget() {
        beam("focus", Moci_EnergyFocusBeamEffect.class).everyFrameEffectClass = Moci_EnergyFocusEveryFrame.class; // the pair on one weapon
        Global.getSettings().getVariant("mech_v").addWeapon("GUN", "focus");
        WeaponAPI gun = weapon(Host.ship("mech_v", 0, new Vector2f()), "GUN");
        // Zero armour lets the hull loss measure the burn and arcs directly.
        Global.getSettings().getHullSpec("target").armorRating = 0f;
        // The target is straight ahead at 300, with an enemy 80 units to its right and a friendly
        // ship 80 units to its left, so both sit inside any area around the target.
        Host.ship("target_v", 1, new Vector2f(0, 300));
        ShipAPI enemy = Host.ship("target_v", 1, new Vector2f(80, 300));
        ShipAPI friend = Host.ship("target_v", 0, new Vector2f(-80, 300));
        float enemyHull = enemy.getHitpoints();
        fire(gun, 4f);
        assertTrue(Global.getCombatEngine().empArcCount > 0);
        assertTrue(enemyHull - enemy.getHitpoints() > 190f); // area burn (about 148 in 4 s) and arcs of 50
        // Full hull on the firer's own side proves the arcs and burn skip allies.
        assertEquals(friend.getMaxHitpoints(), friend.getHitpoints());
        assertFalse(liveCurves("line").isEmpty());
        assertEquals(List.of("Moci_WaveCannon_charge_light", "Moci_WaveCannon_shot_light"), Global.getSoundPlayer().ids); // the every-frame effect
    }

    @Test
    void chargeKeepsEightCurvesAroundTheMuzzleAndCuesItsSounds() {
        spec("wave", Moci_EnergyFocusEveryFrame.class).chargeupTime = 1f;
        Global.getSettings().getVariant("mech_v").addWeapon("GUN", "wave");
        WeaponAPI gun = weapon(Host.ship("mech_v", 0, new Vector2f()), "GUN");
        List<String> sounds = Global.getSoundPlayer().ids;
        // Two cycles, to show the curves are rebuilt after a full charge-down and do not pile up.
        for (int cycle = 1; cycle <= 2; cycle++) {
            fire(gun, 0.5f);
            List<CurveEntity> curves = liveCurves("smoothLine");
            assertEquals(8, curves.size(), "cycle " + cycle);
            Vector2f muzzle = gun.getFirePoint(0);
            // The curve's position is the translation column of its model matrix (m30, m31), and
            // it must sit 80 units from the muzzle.
            for (CurveEntity c : curves) assertEquals(80f, Vector2f.sub(new Vector2f(c.getModelMatrix().m30, c.getModelMatrix().m31), muzzle, null).length(), 0.5f);
            Host.run(0.5f); // charged down: curves gone
            assertTrue(liveCurves("smoothLine").isEmpty(), "cycle " + cycle);
        }
        List<String> cues = List.of("Moci_WaveCannon_charge_light", "Moci_WaveCannon_charge_heavy", "Moci_WaveCannon_loop", "Moci_WaveCannon_end");
        // The first occurrence of each cue must come before the first occurrence of the next.
        for (int i = 1; i < cues.size(); i++) assertTrue(sounds.indexOf(cues.get(i - 1)) < sounds.indexOf(cues.get(i)), sounds.toString());
        // One end cue per charge cycle.
        assertEquals(2, sounds.stream().filter("Moci_WaveCannon_end"::equals).count());
    }

    @Test
    void cooldownAfterTheShotFadesTheChargeInsteadOfRestartingIt() {
        spec("wave", Moci_EnergyFocusEveryFrame.class).chargeupTime = 1f; // and a cooldown of 1 s
        Global.getSettings().getVariant("mech_v").addWeapon("GUN", "wave");
        WeaponAPI gun = weapon(Host.ship("mech_v", 0, new Vector2f()), "GUN");
        // Firing for 1.1 s passes the 1 s charge-up, so the shot is fired.
        fire(gun, 1.1f); // fired after 1 s
        Host.run(0.5f);
        // Still in cooldown after 0.5 s, the effect level is already 0 and no charge curve is
        // alive; a single charge_light cue shows the charge never started again.
        assertTrue(gun.getCooldownRemaining() > 0f);
        assertTrue(liveCurves("smoothLine").isEmpty());
        assertEquals(0f, ((Moci_EnergyFocusEveryFrame) gun.getEffect()).getLevel());
        List<String> sounds = Global.getSoundPlayer().ids;
        assertEquals(1, sounds.stream().filter("Moci_WaveCannon_charge_light"::equals).count(), sounds.toString());
        assertTrue(sounds.contains("Moci_WaveCannon_end"));
    }

    @Test
    void beamCurveFollowsTheBeamsLengthAndGoesWhenItStops() {
        beam("focus", Moci_EnergyFocusBeamEffect.class);
        Global.getSettings().getVariant("mech_v").addWeapon("GUN", "focus");
        WeaponAPI gun = weapon(Host.ship("mech_v", 0, new Vector2f()), "GUN");
        ShipAPI enemy = Host.ship("target_v", 1, new Vector2f(0, 300));
        gun.hostSetTrigger(true);
        Host.run(0.5f);
        // Moving the target changes the beam's length, so the curve must follow it.
        enemy.getLocation().y = 500f; // the target moves away
        Host.frame();
        BeamAPI b = Global.getCombatEngine().getBeams().get(0);
        // The curve's extent equals the beam's from-to distance.
        assertEquals(Vector2f.sub(b.getTo(), b.getFrom(), null).length(), liveCurves("line").get(0).extent, 0.5f);
        gun.hostSetTrigger(false);
        Host.run(0.5f);
        assertTrue(liveCurves("line").isEmpty());
    }
}
