/*
 * JUnit tests for Moci_YamatoDerelictInteraction that run its commands against a tagged wreck in a
 * newly created star system. The wreck's memory is passed as the "entity" memory, and the command
 * reads its state from there and writes its state back there. Defenders must be created by
 * initDefenders before triggerBattle succeeds, and salvage works once before the wreck is gone.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class Moci_YamatoDerelictInteractionTest {
    private StarSystemAPI system;
    private SectorEntityToken wreck;
    private InteractionDialogAPI dialog;
    private final Map<String, MemoryAPI> memoryMap = new HashMap<>();

    @BeforeEach
    void setUp() {
        Host.newGame();
        system = Global.getSector().createStarSystem("Vortex");
        // The tag and the location (300, −200) are what the assertions below compare against.
        wreck = system.addCustomEntity("moci_yamato_derelict", "大和号", "wreck", "neutral");
        wreck.addTag("moci_yamato_derelict");
        wreck.setLocation(300f, -200f);
        dialog = new InteractionDialogAPI(wreck);
        memoryMap.put("entity", wreck.getMemoryWithoutUpdate());
    }

    private boolean run(String command) {
        return new Moci_YamatoDerelictInteraction().execute("rule", dialog, List.of(new Misc.Token(command)), memoryMap);
    }

    @Test
    void initDefendersStoresSixAutomatedGuardsOnce() {
        assertTrue(run("initDefenders"));

        MemoryAPI memory = wreck.getMemoryWithoutUpdate();
        CampaignFleetAPI defenders = (CampaignFleetAPI) memory.get("$defenderFleet");
        assertTrue(memory.getBoolean("$hasDefenders"));
        assertEquals("remnant", defenders.getFaction().getId());
        // The defender fleet is placed exactly at the wreck's location.
        assertEquals(300f, defenders.getLocation().x);
        assertEquals(-200f, defenders.getLocation().y);
        assertTrue(defenders.getMemoryWithoutUpdate().getBoolean("$cfai_makeAggressive"));
        assertTrue(defenders.getMemoryWithoutUpdate().getBoolean("$noRepImpact"));
        // Compared with false rather than read through getBoolean, so the key must be set
        // explicitly, not just absent.
        assertEquals(false, defenders.getMemoryWithoutUpdate().get("$cfai_makeAllowDisengage"));

        List<FleetMemberAPI> guards = defenders.getFleetData().getMembersListCopy();
        assertEquals(6, guards.size());
        for (int i = 0; i < 6; i++) {
            ShipVariantAPI v = guards.get(i).getVariant();
            assertEquals("Moci_PendingBill_Defense", v.getHullVariantId());
            assertTrue(v.getPermaMods().contains("automated") && v.hasTag("no_autofit"));
            // Only the first guard can be recovered; every other guard is both unboardable and
            // unrestorable.
            assertEquals(i == 0, v.hasTag("always_recoverable"));
            assertEquals(i > 0, v.hasTag("unboardable") && v.hasTag("unrestorable"));
            // Each guard starts at its maximum CR.
            assertEquals(guards.get(i).getRepairTracker().getMaxCR(), guards.get(i).getRepairTracker().getCR());
            PersonAPI captain = guards.get(i).getCaptain();
            assertEquals("alpha_core", captain.getAICoreId());
            assertSame(defenders.getFaction(), captain.getFaction());
        }
        // the base variant the guards were cloned from is left alone
        assertFalse(Global.getSettings().getVariant("Moci_PendingBill_Defense").hasTag("no_autofit"));

        // A second initDefenders still succeeds but keeps the same fleet instance instead of
        // building a new one.
        assertTrue(run("initDefenders"));
        assertSame(defenders, memory.get("$defenderFleet"));
    }

    @Test
    void triggerBattleNeedsTheDefendersThenStartsTheEncounter() {
        // With no stored defenders, triggerBattle refuses and fires no trigger.
        assertFalse(run("triggerBattle"));
        assertTrue(dialog.getFiredTriggers().isEmpty());

        run("initDefenders");
        assertTrue(run("triggerBattle"));
        assertEquals(List.of("BeginDefenderEncounter"), dialog.getFiredTriggers());
    }

    @Test
    void salvageGivesTheYamatoAndTheBlueprintOnceAndRemovesTheWreck() {
        assertTrue(run("salvage"));

        List<FleetMemberAPI> fleet = Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy();
        // The Yamato is appended as the player fleet's last member at full CR.
        assertEquals("Moci_Yamato_Base", fleet.get(fleet.size() - 1).getVariant().getHullVariantId());
        assertEquals(fleet.get(fleet.size() - 1).getRepairTracker().getMaxCR(), fleet.get(fleet.size() - 1).getRepairTracker().getCR());
        assertTrue(Global.getSector().getPlayerFaction().knowsShip("Moci_PendingBill"));
        // Salvage removes the wreck from the system, clears its tag, dismisses the dialog and
        // prints two paragraphs.
        assertFalse(system.getAllEntities().contains(wreck));
        assertFalse(wreck.hasTag("moci_yamato_derelict"));
        assertTrue(dialog.isDismissed());
        assertEquals(2, dialog.getTextPanel().getParagraphs().size());

        // Once the tag is gone, salvage refuses, adds no ship and prints a third paragraph.
        assertFalse(run("salvage"));
        assertEquals(fleet.size(), Global.getSector().getPlayerFleet().getFleetData().getNumMembers());
        assertEquals("这里已经没有什么可打捞的了。", dialog.getTextPanel().getParagraphs().get(2));
    }

    @Test
    void anUnknownCommandIsRefused() {
        // Any command outside the known set returns false.
        assertFalse(run("board"));
    }
}
