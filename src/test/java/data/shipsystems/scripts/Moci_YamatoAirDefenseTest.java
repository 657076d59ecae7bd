/*
 * Checks that the Yamato air defense system raises ballistic and energy weapon range by 25% while
 * active and fires flak from the hull's system slots in turn. Two system slots at +30 and -30
 * degrees are added to the hull spec before the ship spawns. The rounds are found among the
 * engine's projectiles by their source.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class Moci_YamatoAirDefenseTest {
    @Test
    void addsRangeAndFiresFlakFromTheSystemSlotsInTurn() {
        Host.newGame();
        // The slot ids come out as SYS30.0 and SYS-30.0 from the float concatenation.
        for (float angle : new float[]{30f, -30f}) {
            WeaponSlotAPI slot = new WeaponSlotAPI("SYS" + angle, new Vector2f(0f, 20f), angle, 90f);
            slot.weaponType = WeaponAPI.WeaponType.SYSTEM;
            Global.getSettings().getHullSpec("yamato").weaponSlots.add(slot);
        }
        ShipAPI ship = Host.ship("yamato_v", 0, new Vector2f()); // facing 90
        ShipSystemAPI system = new ShipSystemAPI("Moci_yamato_airdefense", new Moci_YamatoAirDefense(), null);
        system.chargeActiveDur = 0.55f;
        system.cooldownDur = 1f;
        ship.setSystem(system);

        ship.useSystem();
        Host.run(0.3f);
        assertEquals(125f, ship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(100f), 0.01f);
        assertEquals(125f, ship.getMutableStats().getEnergyWeaponRangeBonus().computeEffective(100f), 0.01f);
        // At 0.6 s the 0.55 s active phase has ended, so the range bonus is gone.
        Host.run(0.3f);
        List<Float> facings = Global.getCombatEngine().getProjectiles().stream()
                .filter(p -> p.getSource() == ship).map(DamagingProjectileAPI::getFacing).collect(Collectors.toList());
        assertTrue(facings.size() >= 4); // one round every 0.1 s
        // With the ship facing 90, the slots fire at 90 + 30 = 120 and 90 - 30 = 60, alternating.
        assertEquals(List.of(120f, 60f, 120f, 60f), facings.subList(0, 4));
        assertEquals(100f, ship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(100f), 0.01f);
    }
}
