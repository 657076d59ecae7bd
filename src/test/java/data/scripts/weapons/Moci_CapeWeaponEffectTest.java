/*
 * Spawns a mech with a cape weapon and checks the cape visual it creates. The test covers where
 * the cape is drawn as the ship turns, its flap speed with velocity, its fade while phased and its
 * removal after death. The visual is fetched from the ship's custom data under moci_cape_ followed
 * by the slot id.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import data.scripts.visual.Moci_CapeVisual;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Vector2f;

import static data.scripts.weapons.WeaponRig.*;
import static org.junit.jupiter.api.Assertions.*;

/** The cape weapon hangs a cape at its own place on the ship, flapping faster with speed and fading while phased. */
class Moci_CapeWeaponEffectTest {
    /**
     * Renders once and reads elements 12 and 13, the x and y translation, of the last 4×4 matrix
     * uniform set.
     */
    static void assertDrawnAt(Moci_CapeVisual cape, Vector2f at) {
        cape.render(CombatEngineLayers.BELOW_SHIPS_LAYER, Global.getCombatEngine().getViewport());
        assertEquals(at.x, GL20.lastUniformMatrix4[12], 0.01f);
        assertEquals(at.y, GL20.lastUniformMatrix4[13], 0.01f);
    }

    @Test
    void capeHangsAtTheWeaponWhateverTheFacing() {
        Host.newGame();
        spec("cape", Moci_CapeWeaponEffect.class);
        fit("mech_v", "CAPE", "cape", 20, 10, 0, 0);
        ShipAPI ship = Host.ship("mech_v", 0, new Vector2f(100, 50));
        WeaponAPI w = weapon(ship, "CAPE");
        Host.frame();
        Moci_CapeVisual cape = (Moci_CapeVisual) ship.getCustomData().get("moci_cape_CAPE");
        assertEquals(180f, cape.getAngleOffset());
        assertEquals(200f, cape.getLength());
        // The ship is at (100, 50) facing 90. Twenty forward adds 20 to y and ten left takes 10
        // from x, giving (90, 70).
        assertDrawnAt(cape, new Vector2f(90, 70)); // facing 90: (20, 10) ahead-left
        ship.setFacing(180f);
        Host.frame();
        assertDrawnAt(cape, w.getLocation());

        ship.getVelocity().set(100, 0); // half of 200: a quarter faster
        Host.frame();
        assertEquals(2.5f * 1.25f, cape.getFoldSpeed(), 0.01f);
        ship.setPhased(true);
        Host.frame();
        assertEquals(0.3f, cape.getAlphaMult());
        kill(ship);
        Host.run(0.1f);
        // At 0.1 s after death the cape is no longer among the engine's layered plugins.
        assertFalse(Global.getCombatEngine().hostLayeredPlugins().contains(cape));
    }
}
