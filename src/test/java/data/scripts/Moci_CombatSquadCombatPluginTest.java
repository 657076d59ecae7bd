/*
 * Runs Moci_CombatSquadCombatPlugin in short combats driven by the host and checks how it spawns a
 * commander's wingmen. The tests cover which variants spawn, where they stand, which officers and
 * orders they get, and what they do when the commander dies. Custom wingmen are fed in through the
 * sector's persistent data under Moci_CustomWingmanManager's keys, keyed by captain id and slot
 * index. They are kept or refused by comparing their DP with the commander's, which these tests
 * set through the hull spec's suppliesToRecover. defaults() restores the three LunaSettings
 * switches after every test, because several tests flip them.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.CombatAssignmentType;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import data.hullmods.Moci_CustomWingmanManager;
import data.hullmods.Moci_PilotManager;
import host.Host;
import lunalib.lunaSettings.LunaSettings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Moci_CombatSquadCombatPlugin (added to every combat by the host) with the squad's managers. */
class Moci_CombatSquadCombatPluginTest {
    static final String LEADER = "Moci_MS_06_Char_Standard"; // hull Moci_MS_06_Char: GunnerM, then leader_RocketS
    CombatEngineAPI engine;

    @BeforeEach
    void combat() {
        Host.newGame();
        // Both default wingman variants get a weapon in WS1 and a group holding it, so the later
        // isAutofiring check can only pass if the plugin switched the group on.
        for (String v : new String[]{"Moci_MS_06_GunnerM", "Moci_MS_06_leader_RocketS"}) {
            Global.getSettings().getVariant(v).addWeapon("WS1", "gun");
            WeaponGroupSpec group = new WeaponGroupSpec();
            group.addSlot("WS1");
            Global.getSettings().getVariant(v).addWeaponGroup(group); // autofire off by default
        }
        engine = Host.newCombat();
    }

    @AfterEach
    void defaults() {
        LunaSettings.set("moci_shippack", "Moci_enablePilotSystem", true);
        LunaSettings.set("moci_shippack", "Moci_useDynamicPilots", true);
        LunaSettings.set("moci_shippack", "Moci_enableEscortAssignment", false);
    }

    /**
     * Matches by identity on the Moci_WingmanCommander custom-data entry; the list keeps engine
     * order, which the tests read as slot order.
     */
    private List<ShipAPI> wingmen(ShipAPI commander) {
        return engine.getShips().stream().filter(s -> s.getCustomData().get("Moci_WingmanCommander") == commander).toList();
    }

    /**
     * The captain is set right after the spawn; the wingmen only appear once Host.run advances the
     * engine, so they are built with this captain.
     */
    private ShipAPI commanderWithCaptain(PersonAPI captain) {
        ShipAPI commander = Host.ship(LEADER, 0, new Vector2f(), "Moci_CombatSquad");
        commander.setCaptain(captain);
        return commander;
    }

    @Test
    void wingmenSpawnOnceBesideTheCommanderFreeAndAutofiring() {
        ShipAPI commander = Host.ship(LEADER, 0, new Vector2f(100f, 50f), "Moci_CombatSquad");
        // A plain side-0 ship far off, which makes the fourth ship in the count below.
        Host.ship("plain_Standard", 0, new Vector2f(2000f, 0f));
        Host.run(2f);

        List<ShipAPI> wingmen = wingmen(commander);
        // 4 = commander + 2 wingmen + the plain ship, so after two seconds the wingmen have been
        // spawned once and no more.
        assertEquals(4, engine.getShips().size());
        assertEquals(List.of("Moci_MS_06_GunnerM", "Moci_MS_06_leader_RocketS"),
                wingmen.stream().map(w -> w.getVariant().getHullVariantId()).toList());
        // squad officers in slot order: only the second has damage_control
        assertFalse(wingmen.get(0).getCaptain().getStats().hasSkill("damage_control"));
        assertTrue(wingmen.get(1).getCaptain().getStats().hasSkill("damage_control"));
        for (ShipAPI w : wingmen) {
            // Each wingman stands 400 units from the commander, within half a unit.
            assertEquals(400f, MathUtils.getDistance(w.getLocation(), commander.getLocation()), 0.5f);
            assertEquals(0, w.getOwner());
            FleetMemberAPI member = w.getFleetMember();
            // Wingmen cost nothing: zero deployment points from a base of 10, and zero supplies to
            // recover and per month.
            assertEquals(0f, member.getStats().getDynamic().getMod("deployment_points_mod").computeEffective(10f));
            assertEquals(0f, member.getStats().getSuppliesToRecover().getModifiedValue());
            assertEquals(0f, member.getStats().getSuppliesPerMonth().getModifiedValue());
            assertTrue(w.getWeaponGroupsCopy().stream().allMatch(WeaponGroupAPI::isAutofiring));
            // They start with the travel drive active.
            assertTrue(w.getTravelDrive().isActive());
            // escort assignment is off by default
            assertNull(engine.getFleetManager(0).getTaskManager(false).getAssignmentFor(w));
        }
    }

    @Test
    void withEscortAssignmentOnWingmenEscortTheirCommander() {
        // With the escort switch on, each wingman should get an assignment.
        LunaSettings.set("moci_shippack", "Moci_enableEscortAssignment", true);
        ShipAPI commander = Host.ship(LEADER, 0, new Vector2f(), "Moci_CombatSquad");
        Host.run(1f);

        CombatFleetManagerAPI manager = engine.getFleetManager(0);
        assertEquals(2, wingmen(commander).size());
        for (ShipAPI w : wingmen(commander)) {
            CombatFleetManagerAPI.AssignmentInfo a = manager.getTaskManager(false).getAssignmentFor(w);
            assertEquals(CombatAssignmentType.LIGHT_ESCORT, a.getType());
            // The escort target is the commander's deployed fleet member, compared by identity.
            assertSame(manager.getDeployedFleetMember(commander), a.getTarget());
        }
    }

    @Test
    void wingmenRetreatWhenTheCommanderDies() {
        ShipAPI commander = Host.ship(LEADER, 0, new Vector2f(), "Moci_CombatSquad");
        Host.run(1f);
        assertFalse(wingmen(commander).get(0).isRetreating());

        // 1e7 high-explosive damage destroys the commander at once.
        engine.applyDamage(commander, commander.getLocation(), 1e7f, DamageType.HIGH_EXPLOSIVE, 0f, true, false, null);
        assertTrue(commander.isHulk());
        // One more second of play lets the plugin see the hulk and order the retreat.
        Host.run(1f);
        for (ShipAPI w : wingmen(commander)) {
            assertTrue(w.isRetreating());
            // Each retreating wingman's y position must be exactly -10000000.
            assertEquals(-10000000f, w.getLocation().y);
        }
    }

    @Test
    void savedCustomWingmenAreUsedUnlessAboveTheCommandersDP() {
        PersonAPI captain = new PersonAPI();
        Global.getSettings().getHullSpec("Moci_MS_14").suppliesToRecover = 5f; // commander's hull: 5 too
        // Slot 0 is a stored fleet member with a ship name; slot 1 is a config asking for a 6 DP
        // Moci_MS_14_Beam.
        FleetMemberAPI stored = new FleetMemberAPI(FleetMemberType.SHIP, "Moci_MS_14_Cannon");
        stored.setShipName("白狼");
        Map<String, Object> ships = new HashMap<>(), configs = new HashMap<>();
        // Keys are the captain id, an underscore and the slot index, so _0 and _1 are the first
        // and second wingman slots.
        ships.put(captain.getId() + "_0", stored);
        configs.put(captain.getId() + "_1", new Moci_CustomWingmanManager.CustomWingmanShip(6, "Moci_MS_14_Beam"));
        // Both maps are put in place before the commander spawns, so they are read when its
        // wingmen are picked.
        Global.getSector().getPersistentData().put(Moci_CustomWingmanManager.STORED_SHIPS_KEY, ships);
        Global.getSector().getPersistentData().put(Moci_CustomWingmanManager.CONFIGS_KEY, configs);

        ShipAPI commander = commanderWithCaptain(captain);
        Host.run(1f);

        // slot 0: the stored ship (a fresh member with its name); slot 1: 6 DP > 5, refused
        List<ShipAPI> wingmen = wingmen(commander);
        assertEquals(1, wingmen.size());
        assertEquals("Moci_MS_14_Cannon", wingmen.get(0).getVariant().getHullVariantId());
        // The spawned wingman has a new fleet member that carries the stored member's ship name.
        assertNotSame(stored, wingmen.get(0).getFleetMember());
        assertEquals("白狼", wingmen.get(0).getFleetMember().getShipName());

        // a stored ship above the commander's DP is refused as well
        Global.getSettings().getHullSpec("Moci_MS_14").suppliesToRecover = 6f;
        // A new combat makes the plugin pick wingmen again; at 6 > 5 the stored ship is refused
        // too, and slot 1 is still refused, so no wingman spawns.
        engine = Host.newCombat();
        commander = commanderWithCaptain(captain);
        Host.run(1f);
        assertTrue(wingmen(commander).isEmpty());
    }

    @Test
    void aRefusedFirstSlotLeavesTheNextSlotItsOwnShip() {
        PersonAPI captain = new PersonAPI();
        Global.getSettings().getHullSpec("Moci_MS_14").suppliesToRecover = 6f; // above the commander's 5
        Map<String, Object> ships = new HashMap<>();
        ships.put(captain.getId() + "_0", new FleetMemberAPI(FleetMemberType.SHIP, "Moci_MS_14_Cannon"));
        Global.getSector().getPersistentData().put(Moci_CustomWingmanManager.STORED_SHIPS_KEY, ships);
        ShipAPI commander = commanderWithCaptain(captain);
        Host.run(1f);
        // Only slot 1's default variant appears: the refused slot 0 gets no ship, not even its
        // default GunnerM, and slot 1 keeps leader_RocketS.
        assertEquals(List.of("Moci_MS_06_leader_RocketS"), wingmen(commander).stream().map(w -> w.getVariant().getHullVariantId()).toList());
    }

    @Test
    void theSettingsSwitchThePilotSystem() {
        PersonAPI captain = new PersonAPI();
        // With the pilot system off, no roster is created for the captain.
        LunaSettings.set("moci_shippack", "Moci_enablePilotSystem", false);
        commanderWithCaptain(captain);
        Host.run(1f);
        assertEquals(0, Moci_PilotManager.getSquadSize(captain.getId()));

        LunaSettings.set("moci_shippack", "Moci_enablePilotSystem", true);
        // Pilot system on but dynamic pilots off still creates no roster.
        LunaSettings.set("moci_shippack", "Moci_useDynamicPilots", false);
        engine = Host.newCombat();
        commanderWithCaptain(captain);
        Host.run(1f);
        assertEquals(0, Moci_PilotManager.getSquadSize(captain.getId()));

        // both on: the commander gets a roster and its wingmen fly with the roster's pilots
        LunaSettings.set("moci_shippack", "Moci_useDynamicPilots", true);
        engine = Host.newCombat();
        ShipAPI commander = commanderWithCaptain(captain);
        Host.run(1f);
        assertEquals(2, Moci_PilotManager.getSquadSize(captain.getId()));
        List<ShipAPI> wingmen = wingmen(commander);
        // Slot i flies pilot i of the roster, compared by identity.
        for (int i = 0; i < 2; i++) assertSame(Moci_PilotManager.getPilot(captain.getId(), i, true), wingmen.get(i).getCaptain());
    }

    @Test
    void aRosterReachesTheWingmenOnlyWithBothSwitchesOn() {
        PersonAPI captain = new PersonAPI(), p1 = new PersonAPI(), p2 = new PersonAPI();
        // A roster built by hand before combat from two known persons, so the wingmen's captains
        // can be checked by identity.
        Moci_PilotManager.createSquad(captain.getId(), "闪电小队", List.of(p1, p2));
        ShipAPI commander = commanderWithCaptain(captain);
        Host.run(1f);
        assertSame(p1, wingmen(commander).get(0).getCaptain());
        assertSame(p2, wingmen(commander).get(1).getCaptain());

        // either switch off: the wingmen fly with the traditional or fixed officers
        for (String off : new String[]{"Moci_enablePilotSystem", "Moci_useDynamicPilots"}) {
            // defaults() turns both switches on before one is turned off, so each pass tests one
            // switch alone; the switch name is the assertion message.
            defaults();
            LunaSettings.set("moci_shippack", off, false);
            engine = Host.newCombat();
            commander = commanderWithCaptain(captain);
            Host.run(1f);
            assertEquals(2, wingmen(commander).size(), off);
            for (ShipAPI w : wingmen(commander)) assertFalse(w.getCaptain() == p1 || w.getCaptain() == p2, off);
        }
    }
}
