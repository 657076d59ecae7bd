/*
 * Checks that a squad commander's wingmen fly with pilots from its roster, and that those pilots
 * share experience from battles the player wins. Setup turns both pilot settings on and runs one
 * second of combat so that the pilot system builds the roster. It then builds a two-ship enemy
 * fleet and registers the battle listener on the sector. Each test gets its battle from battle(),
 * which removes one enemy ship only after the battle has been built, leaving one 12-point ship
 * lost.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import data.hullmods.Moci_PilotManager;
import host.Host;
import lunalib.lunaSettings.LunaSettings;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_CombatSquadBattleListener: from roster to wingman to experience. */
class Moci_CombatSquadBattleListenerTest {
    /**
     * The leader's captain; its id keys the roster, pilot and experience lookups in
     * Moci_PilotManager.
     */
    PersonAPI commander = new PersonAPI();
    CampaignFleetAPI player, enemy;
    FleetMemberAPI lost;

    @BeforeEach
    void game() {
        Host.newGame();
        LunaSettings.set("moci_shippack", "Moci_enablePilotSystem", true);
        LunaSettings.set("moci_shippack", "Moci_useDynamicPilots", true);
        player = Global.getSector().getPlayerFleet();
        // The leader gets the Moci_CombatSquad hullmod and this captain before it joins the player
        // fleet.
        FleetMemberAPI leader = new FleetMemberAPI(FleetMemberType.SHIP, "Moci_MS_06_leader_Standard");
        leader.getVariant().addMod("Moci_CombatSquad");
        leader.setCaptain(commander);
        player.getFleetData().addFleetMember(leader);

        // the squad commander's fleet member fights: the pilot system gives it a roster and its wingmen fly with it
        Host.newCombat();
        // Spawned for side 0 at the origin facing 90; one second of Host.run gives the plugin time
        // to spawn the wingmen.
        ShipAPI ship = Global.getCombatEngine().getFleetManager(0).spawnFleetMember(leader, new Vector2f(), 90f, 0f);
        Host.run(1f);
        // Wingmen are the ships whose Moci_WingmanCommander entry is this exact ship; their
        // captains must be the roster's pilots 0 and 1, in that order.
        List<PersonAPI> flying = Global.getCombatEngine().getShips().stream()
                .filter(s -> s.getCustomData().get("Moci_WingmanCommander") == ship).map(ShipAPI::getCaptain).toList();
        assertEquals(List.of(Moci_PilotManager.getPilot(commander.getId(), 0, true), Moci_PilotManager.getPilot(commander.getId(), 1, true)), flying);

        enemy = new CampaignFleetAPI("pirates", "敌人", true);
        // 12 fleet points on the enemy hull spec is the base of the expected figures: 12 x 10 =
        // 120 in all, 60 for each of the two pilots.
        Global.getSettings().getHullSpec("enemy").fleetPoints = 12f;
        lost = new FleetMemberAPI(FleetMemberType.SHIP, "enemy_Standard");
        enemy.getFleetData().addFleetMember(lost);
        // A second ship of the same variant stays in the fleet, so only one ship counts as lost.
        enemy.getFleetData().addFleetMember(new FleetMemberAPI(FleetMemberType.SHIP, "enemy_Standard"));
        Global.getSector().addListener(new Moci_CombatSquadBattleListener());
    }

    private BattleAPI battle() {
        // Order matters here: the battle is built while lost is still in the enemy fleet, and lost
        // is removed only afterwards.
        BattleAPI battle = new BattleAPI(List.of(player), List.of(enemy));
        enemy.getFleetData().removeFleetMember(lost);
        return battle;
    }

    @Test
    void pilotsShareTheDestroyedFleetPointsAfterAWonBattle() {
        // The player fleet is reported as the winner.
        Global.getSector().reportBattleOccurred(player, battle());
        // 12 FP destroyed x 10 shared by two pilots
        assertEquals(60f, Moci_PilotManager.getExperience(commander.getId(), 0, true));
        assertEquals(60f, Moci_PilotManager.getExperience(commander.getId(), 1, true));
    }

    @Test
    void aLostBattleGivesNoExperience() {
        // Here the enemy fleet is reported as the winner, so slot 0 must stay at zero experience.
        Global.getSector().reportBattleOccurred(enemy, battle());
        assertEquals(0f, Moci_PilotManager.getExperience(commander.getId(), 0, true));
    }
}
