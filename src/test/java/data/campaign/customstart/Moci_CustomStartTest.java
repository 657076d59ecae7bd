/*
 * JUnit tests for Moci_CustomStart run through Host's NewGame harness. figures writes the same
 * crew, cargo and fuel numbers into every candidate hull, so the starting cargo is predictable.
 * customStart picks one variant from each list, adds per-ship cargo, sets the Nexerelin setup
 * state and queues one script, which runs when the sector is created and makes an RX-78 the
 * flagship. setUp resets the static setup state, because customStart changes it.
 */
package data.campaign.customstart;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import exerelin.campaign.ExerelinSetupData;
import exerelin.campaign.PlayerFactionStore;
import host.Host;
import host.NewGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.fs.starfarer.api.impl.campaign.ids.Commodities.*;
import static org.junit.jupiter.api.Assertions.*;

class Moci_CustomStartTest {
    /**
     * Each inner list is one slot; the start picks exactly one variant from each, in list order.
     */
    static final List<List<String>> LISTS = List.of(
            List.of("Moci_RX_78_1_Standard", "Moci_RX_78_2_Standard", "Moci_RX_78_3_Standard"),
            List.of("Moci_RGM_79_Standard", "Moci_RGM_79_Cannon", "Moci_RMS_179_Beam", "Moci_RMS_179_Standard"),
            List.of("phaeton_Standard"),
            List.of("buffalo_Standard", "buffalo_tritachyon_Standard", "buffalo_hegemony_Standard"));

    NewGame game;

    @BeforeEach
    void setUp() {
        Host.newGame();
        ExerelinSetupData.getInstance().freeStart = false;
        PlayerFactionStore.setPlayerFactionIdNGC(null);
        game = new NewGame();
    }

    /** The hull of every ship in the four lists gets these figures. */
    static void figures(float minCrew, float cargo, float fuelCapacity, float fuelUse) {
        for (List<String> list : LISTS) for (String variantId : list) {
            ShipHullSpecAPI hull = hull(variantId);
            hull.minCrew = minCrew; hull.cargoCapacity = cargo; hull.fuelCapacity = fuelCapacity; hull.fuelUse = fuelUse;
        }
    }

    static ShipHullSpecAPI hull(String variantId) { return Global.getSettings().getVariant(variantId).getHullSpec(); }

    @Test
    void dialogQueuesOneShipFromEachListWithCargoTextsAndNextStep() {
        figures(10, 200, 50, 2); // per ship: 8 crew, 80 supplies, 12 machinery, min(60, 50) fuel
        game.customStart(new Moci_CustomStart());

        List<String> ships = game.data.startingVariants;
        assertEquals(4, ships.size());
        for (int i = 0; i < 4; i++) assertTrue(LISTS.get(i).contains(ships.get(i)), ships.toString());
        // Four ships times the per-ship figures: 4 × 8 = 32 crew, 4 × 80 = 320 supplies, 4 × 12 =
        // 48 machinery, 4 × 50 = 200 fuel.
        assertEquals(Map.of(CREW, 32f, SUPPLIES, 320f, HEAVY_MACHINERY, 48f, FUEL, 200f), game.data.getStartingCargo().getCommodities());

        List<String> text = game.dialog.getTextPanel().getParagraphs();
        for (String v : ships) assertTrue(text.contains("Gained ship: " + hull(v).getHullName()), v);
        assertTrue(text.containsAll(List.of("获得充足的初始资源和启动资金。",
                "Gained 32 crew", "Gained 320 supplies", "Gained 48 heavy_machinery", "Gained 200 fuel")), text.toString());
        assertTrue(text.stream().anyMatch(p -> p.startsWith("[skill panel")));
        assertEquals("player", PlayerFactionStore.getPlayerFactionIdNGC());
        assertTrue(ExerelinSetupData.getInstance().freeStart);
        // The start hands control to the next Nexerelin step through this trigger and queues one
        // script for sector creation.
        assertEquals(List.of("ExerelinNGCStep3"), game.dialog.getFiredTriggers());
        assertEquals(1, game.data.scripts.size());
    }

    @Test
    void sectorMadeFromTheStartGetsFleetCargoCreditsSkillFlagAndRX78Flagship() {
        figures(10, 200, 50, 2);
        game.customStart(new Moci_CustomStart());
        SectorAPI sector = game.createSector();

        CampaignFleetAPI fleet = sector.getPlayerFleet();
        assertEquals(game.data.startingVariants,
                fleet.getFleetData().getMembersListCopy().stream().map(m -> m.getVariant().getHullVariantId()).toList());
        assertTrue(fleet.getFleetData().getFlagship().getVariant().getHullVariantId().contains("RX_78"));
        assertEquals(320f, fleet.getCargo().getCommodityQuantity(SUPPLIES));
        // The start also sets 150000 credits.
        assertEquals(150000f, fleet.getCargo().getCredits().get());
        assertEquals(2f, sector.getPlayerPerson().getStats().skills.get("Moci_PlayerSkill1"));
        assertEquals(true, sector.getMemoryWithoutUpdate().get(Moci_CustomStart.memKey));
    }

    @Test
    void flagshipIsTheFirstRX78EvenWhenAnotherShipLeads() {
        game.customStart(new Moci_CustomStart());
        // A sector built by hand with a non-RX flagship checks that the queued script itself moves
        // the flag.
        SectorAPI sector = new SectorAPI();
        Global.setSector(sector);
        CampaignFleetAPI fleet = sector.getPlayerFleet();
        FleetMemberAPI buffalo = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "buffalo_Standard");
        FleetMemberAPI rx = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "Moci_RX_78_2_Standard");
        fleet.getFleetData().addFleetMember(buffalo);
        fleet.getFleetData().addFleetMember(rx);
        fleet.getFleetData().setFlagship(buffalo);

        // Running the queued script directly makes the first RX-78 the flagship and clears the
        // flag on the buffalo.
        game.data.scripts.get(0).run();
        assertSame(rx, fleet.getFleetData().getFlagship());
        assertFalse(buffalo.isFlagship());
    }

    @Test
    void cargoIsTruncatedPerShipOnlyTotalsAbove0AndFuelCappedAtTheTank() {
        figures(1, 7, 20, 1); // per ship: 0.8 -> 0 crew, 2.8 -> 2 supplies, 0.42 -> 0 machinery, min(30, 20) fuel
        ShipHullSpecAPI tanker = hull("phaeton_Standard");
        tanker.fuelCapacity = 1000; // min(30, 1000)
        game.customStart(new Moci_CustomStart());

        // Supplies 2 × 4 = 8; fuel 20 × 3 + 30 for the tanker = 90; crew and machinery total 0 and
        // are left out.
        assertEquals(Map.of(SUPPLIES, 8f, FUEL, 90f), game.data.getStartingCargo().getCommodities());
        List<String> text = game.dialog.getTextPanel().getParagraphs();
        assertTrue(text.containsAll(List.of("Gained 8 supplies", "Gained 90 fuel")));
        assertTrue(text.stream().noneMatch(p -> p.endsWith(" crew") || p.endsWith(" heavy_machinery")), text.toString());
    }

    @Test
    void reenteringDoesNotStackShipsAndEveryListEntryCanBePicked() {
        Set<String> picked = new HashSet<>();
        // 200 re-entries each leave exactly four ships, so each start replaces the list rather
        // than adding to it, and their union is expected to reach every variant in every list.
        for (int i = 0; i < 200; i++) {
            game.customStart(new Moci_CustomStart());
            assertEquals(4, game.data.startingVariants.size());
            picked.addAll(game.data.startingVariants);
        }
        Set<String> all = new HashSet<>();
        LISTS.forEach(all::addAll);
        assertEquals(all, picked);
    }
}
