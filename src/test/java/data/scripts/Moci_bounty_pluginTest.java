/*
 * Drives the mod plugin returned by Host.loadMod through its new-game and load calls, then checks
 * what it sets up in the sector. This covers the Vortex system and its cleared hyperspace, faction
 * relations, listeners, scripts, intel, AI core officer and admin plugins, Vortex clan fleets and
 * a weapon AI. newGame() calls onNewGame and then onGameLoad(true), the order of a new game's
 * start. Several tests load again afterwards and check that each registration is present once.
 * Battles are reported straight to the sector with reportBattleOccurred, so the installed
 * listeners react as they would in play.
 */
package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreAdminPlugin;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.intel.bases.PirateBaseManager;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.util.Misc;
import data.campaign.Moci_AICoreOfficerCampaignPlugin;
import data.campaign.Moci_HaroAICorePlugin;
import data.campaign.intel.Moci_CombatSquadManagerIntel;
import data.scripts.impl.Moci_GachaMobManager;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Moci_bounty_pluginTest {
    BaseModPlugin plugin;

    @BeforeEach
    void load() throws Exception {
        Host.newGame();
        // The returned BaseModPlugin is kept so the tests can call its lifecycle methods in order.
        plugin = Host.loadMod();
    }

    void newGame() {
        plugin.onNewGame();
        plugin.onGameLoad(true);
    }

    /**
     * Uses isInstance, so subclasses of c are counted too.
     */
    long count(List<?> list, Class<?> c) {
        return list.stream().filter(c::isInstance).count();
    }

    @Test
    void newGameThenLoadSetsUpEverythingOnce() {
        newGame();
        // The new game sets $Moci_BountyExtension_unable to true in sector memory.
        assertEquals(true, Global.getSector().getMemoryWithoutUpdate().get("$Moci_BountyExtension_unable"));
        assertEquals(RepLevel.VENGEFUL, Global.getSector().getFaction("Moci_VortexClan").getRelationshipLevel("pirates"));
        StarSystemAPI vortex = Global.getSector().getStarSystem("Vortex");
        assertTrue(vortex.getAllEntities().stream().noneMatch(e -> e instanceof CampaignTerrainAPI), "the star's corona went with it");
        CampaignTerrainAPI nebula = (CampaignTerrainAPI) Global.getSector().getHyperspace().getAllEntities().stream().filter(e -> e instanceof CampaignTerrainAPI).findFirst().get();
        // The nebula in hyperspace has its first cleared arc at Vortex's location.
        assertArrayEquals(new float[]{vortex.getLocation().x, vortex.getLocation().y, 0f, 1000f, 0f, 360f}, ((HyperspaceTerrainPlugin) nebula.getPlugin()).getClearedArcs().get(0));
        // Five days of sector time pass, then a load that is not a new game; every count below
        // must still be one.
        Host.advanceSector(5f);
        plugin.onGameLoad(false);

        assertEquals(1, count(Global.getSector().getPlugins(), Moci_AICoreOfficerCampaignPlugin.class));
        assertEquals(1, Global.getSector().getStarSystems().stream().filter(s -> s.getName().equals("Vortex")).count());
        // the nebula center that replaced the star carries the ambient tag and the pirate-base flag
        SectorEntityToken center = vortex.getCenter();
        assertTrue(center.hasTag("ambient_ls"));
        assertEquals(true, center.getMemoryWithoutUpdate().get(PirateBaseManager.RECENTLY_USED_FOR_BASE));
        assertEquals(1, Global.getSector().getListenerManager().getListeners(Moci_GachaMobManager.VortexBattleListener.class).size());
        assertEquals(1, count(Global.getSector().getAllListeners(), Moci_CombatSquadBattleListener.class));
        assertEquals(1, count(Global.getSector().getIntelManager().getIntel(), Moci_CombatSquadManagerIntel.class));
        // The gantry script is matched by its simple class name.
        assertEquals(1, Global.getSector().getScripts().stream().filter(s -> s.getClass().getSimpleName().equals("MaintenanceGantryManager")).count());
    }

    @Test
    void loadingTheSaveAgainCountsEachWinOnce() throws Exception {
        newGame();
        // An extra VortexBattleListener is added before saving, and the save is then loaded twice.
        Global.getSector().addListener(new Moci_GachaMobManager.VortexBattleListener()); // as saves from earlier versions kept it
        Host.loadSave();
        Host.loadSave();
        assertEquals(1, count(Global.getSector().getAllListeners(), Moci_CombatSquadBattleListener.class));
        CampaignFleetAPI player = Global.getSector().getPlayerFleet(), clan = new CampaignFleetAPI("Moci_VortexClan", "clan", true);
        // The same memory key that the spawn test filters on marks this fleet as a Vortex clan
        // fleet.
        clan.getMemoryWithoutUpdate().set(Moci_GachaMobManager.MemKey, true);
        Global.getSector().reportBattleOccurred(player, new BattleAPI(List.of(player), List.of(clan)));
        // One won battle leaves Moci_VortexTotalLost at 1, so the extra listener from the save did
        // not count it twice.
        assertEquals(1, Global.getSector().getPersistentData().get("Moci_VortexTotalLost"));
    }

    @Test
    void gantryManagerAddsTheFleetEffectWhenTheCountChanges() {
        newGame();
        FleetMemberAPI gantry = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "Moci_gantry_Hull");
        gantry.getVariant().addMod("Moci_open_maintenance_gantry");
        Global.getSector().getPlayerFleet().getFleetData().addFleetMember(gantry);
        // Nothing is applied when the member is added; the effect waits for sector time to pass.
        assertFalse(gantry.getVariant().hasHullMod("Moci_open_maintenance_gantry_fleet_effect"));

        // Just over one day of sector time is enough for the manager to add the fleet effect to
        // the gantry ship.
        Host.advanceSector(1.1f);
        assertTrue(gantry.getVariant().hasHullMod("Moci_open_maintenance_gantry_fleet_effect"));

        FleetMemberAPI other = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "Moci_other_Hull");
        Global.getSector().getPlayerFleet().getFleetData().addFleetMember(other);
        Host.advanceSector(1.1f);
        // The new ship has no gantry hullmod, so the gantry count stays the same and the ship gets
        // no effect.
        assertFalse(other.getVariant().hasHullMod("Moci_open_maintenance_gantry_fleet_effect"), "no count change, no pass");
    }

    @Test
    void aiCorePicksMakeTheirPersons() {
        newGame();
        // The Haro core resolves to Moci_HaroAICorePlugin, while the sector's picker returns null
        // for alpha_core.
        assertInstanceOf(Moci_HaroAICorePlugin.class, Misc.getAICoreOfficerPlugin("Moci_AICore_Haro"));
        assertNull(Global.getSector().pickAICoreOfficerPlugin("alpha_core"));
        PersonAPI haro = Misc.getAICoreOfficerPlugin("Moci_AICore_Haro").createPerson("Moci_AICore_Haro", "player", null);
        // Haro's person has helmsmanship at level 2 and 2.5 as its $autoPointsMult.
        assertEquals(2f, haro.getStats().skills.get("helmsmanship"));
        assertEquals(2.5f, haro.getMemoryWithoutUpdate().getFloat("$autoPointsMult"));
        PersonAPI omega = Misc.getAICoreOfficerPlugin("Moci_AICore_Omega_Lexington").createPerson("Moci_AICore_Omega_Lexington", "player", null);
        // The Omega Lexington person has 11 skills and 4 as its $autoPointsMult.
        assertEquals(11, omega.getStats().skills.size());
        assertEquals(4f, omega.getMemoryWithoutUpdate().getFloat("$autoPointsMult"));
        // Haro has no admin plugin.
        assertNull(Global.getSector().pickAICoreAdminPlugin("Moci_AICore_Haro"));
    }

    @Test
    void omegaAdminGovernsAMarket() {
        newGame();
        AICoreAdminPlugin admin = Global.getSector().pickAICoreAdminPlugin("Moci_AICore_Omega_Lexington").plugin;
        PersonAPI person = admin.createPerson("Moci_AICore_Omega_Lexington", "player", 0L);
        MarketAPI market = new MarketAPI("m");
        market.setAdmin(person);
        // With the Omega admin in place: fleet size x1.25, ground defenses 100 to 125,
        // accessibility +0.25, demand_reduction 1 and upkeep x0.75.
        assertEquals(1.25f, market.getStats().getDynamic().getMod("combat_fleet_size_mult").computeEffective(1f), 1e-4);
        assertEquals(125f, market.getStats().getDynamic().getMod("ground_defenses_mod").computeEffective(100f), 1e-3);
        assertEquals(0.25f, market.getAccessibilityMod().computeEffective(0f), 1e-4);
        assertEquals(1f, market.getStats().getDynamic().getMod("demand_reduction").computeEffective(0f), 1e-4);
        assertEquals(0.75f, market.getUpkeepMult().getModifiedValue(), 1e-4);
        // Removing the admin takes the modifiers off again, back to 1, 100 and 1.
        market.setAdmin(null);
        assertEquals(1f, market.getStats().getDynamic().getMod("combat_fleet_size_mult").computeEffective(1f), 1e-4);
        assertEquals(100f, market.getStats().getDynamic().getMod("ground_defenses_mod").computeEffective(100f), 1e-3);
        assertEquals(1f, market.getUpkeepMult().getModifiedValue(), 1e-4);
    }

    @Test
    void vortexFleetsSpawnAndGrowWithDefeats() {
        newGame();
        StarSystemAPI vortex = Global.getSector().getStarSystem("Vortex");
        // A planet is added so that patrol placement has one to measure from.
        vortex.addPlanet("p1", vortex.getStar(), "p1", "barren", 0f, 100f, 2000f, 100f);
        // Sector time advances a day at a time, up to 60 days, until the first fleets appear.
        for (int s = 0; s < 60 && vortex.getFleets().isEmpty(); s++) Host.advanceSector(1f); // the first batch, some days in
        List<CampaignFleetAPI> fleets = vortex.getFleets().stream().filter(f -> f.getMemoryWithoutUpdate().getBoolean(Moci_GachaMobManager.MemKey)).toList();
        // The spawned batch holds between 5 and 12 fleets carrying the clan memory key.
        assertTrue(fleets.size() >= 5 && fleets.size() <= 12, "spawned " + fleets.size());
        // built from the clan's own hulls; patrols placed 200 to 500 from a planet of the system
        for (CampaignFleetAPI f : fleets) {
            if ("patrol".equals(f.getMemoryWithoutUpdate().get("$MociVortexBehavior")))
                assertTrue(vortex.getPlanets().stream().anyMatch(p -> MathUtils.getDistance(p.getLocation(), f.getLocation()) <= 520f), f.getLocation().toString());
        }

        // Index 1 of the strength range, read before any battle.
        float before = Moci_GachaMobManager.getCurrentFleetStrengthRange()[1];
        CampaignFleetAPI player = Global.getSector().getPlayerFleet();
        Global.getSector().reportBattleOccurred(player, new BattleAPI(List.of(player), List.of(fleets.get(0))));
        // A won battle against one clan fleet raises it by (480 - 120) / 50 = 7.2.
        assertEquals(before + (480f - 120f) / 50f, Moci_GachaMobManager.getCurrentFleetStrengthRange()[1], 1e-3);
        // With the clan fleet reported as the winner, the value stays where it was.
        Global.getSector().reportBattleOccurred(fleets.get(0), new BattleAPI(List.of(player), List.of(fleets.get(0))));
        assertEquals(before + (480f - 120f) / 50f, Moci_GachaMobManager.getCurrentFleetStrengthRange()[1], 1e-3, "a lost battle doesn't count");
    }

    @Test
    void weaponAiAimsAndFiresAtTheNearestEnemyInRange() {
        // A bare spec for Moci_Weapon1 is registered and mounted on a slot at the center with a
        // 360-degree arc, so the weapon can aim anywhere.
        WeaponSpecAPI spec = new WeaponSpecAPI("Moci_Weapon1");
        Global.getSettings().weaponSpecs.put("Moci_Weapon1", spec);
        Global.getSettings().getHullSpec("Moci_gunship").weaponSlots.add(new WeaponSlotAPI("WS1", new Vector2f(), 0f, 360f));
        Global.getSettings().getVariant("Moci_gunship_v").addWeapon("WS1", "Moci_Weapon1");
        Host.newCombat();
        ShipAPI ship = Host.ship("Moci_gunship_v", 0, new Vector2f());
        // An enemy 2000 units away, which draws no shot in half a second.
        ShipAPI far = Host.ship("Moci_gunship_v", 1, new Vector2f(0, 2000));
        Host.run(0.5f);
        assertTrue(Global.getCombatEngine().getProjectiles().stream().noneMatch(p -> p.getSource() == ship), "nothing in range");

        // A second enemy 300 units away along +x.
        ShipAPI near = Host.ship("Moci_gunship_v", 1, new Vector2f(300, 0));
        Host.run(0.1f);
        // The weapon turns to angle 0, toward the near enemy, within a degree, and fires.
        assertEquals(0f, ship.getAllWeapons().get(0).getCurrAngle(), 1f);
        assertTrue(Global.getCombatEngine().getProjectiles().stream().anyMatch(p -> p.getSource() == ship));
    }
}
