/*
 * JUnit test for Moci_CombatSquadOfficierManager. A player-fleet member carrying the
 * Moci_CombatSquad mod is deployed in two separate combats, and the test checks that the same two
 * wingman officers come back in both and that the officer map is kept in the player fleet's
 * memory.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import host.Host;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_CombatSquadOfficierManager: a fleet member's squad officers, kept in its fleet's memory. */
class Moci_CombatSquadOfficierManagerTest {

    private List<PersonAPI> wingmenOfficersInANewCombat(FleetMemberAPI member) {
        // Each call starts a new combat, spawns the member and runs one second so its wingmen can
        // appear.
        Host.newCombat();
        ShipAPI ship = Global.getCombatEngine().getFleetManager(0).spawnFleetMember(member, new Vector2f(), 90f, 0f);
        Host.run(1f);
        // Wingmen are recognised by the custom-data entry that points back to the spawned ship.
        return Global.getCombatEngine().getShips().stream()
                .filter(s -> s.getCustomData().get("Moci_WingmanCommander") == ship).map(ShipAPI::getCaptain).toList();
    }

    @Test
    void theSquadOfficersStayTheSameFromBattleToBattle() {
        Host.newGame();
        FleetMemberAPI member = new FleetMemberAPI(FleetMemberType.SHIP, "Moci_RX_78_2_Standard");
        member.getVariant().addMod("Moci_CombatSquad");
        Global.getSector().getPlayerFleet().getFleetData().addFleetMember(member);

        List<PersonAPI> first = wingmenOfficersInANewCombat(member);
        assertEquals(2, first.size());
        // Equal captains across two combats show that the officers are stored, not rolled again
        // each battle.
        assertEquals(first, wingmenOfficersInANewCombat(member));
        assertTrue(Global.getSector().getPlayerFleet().getMemoryWithoutUpdate().contains(Moci_CombatSquadOfficierManager.MAP_KEY));
    }
}
