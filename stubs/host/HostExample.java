// Stand-in host: the start example. Loads the mod through its plugin as the game does, advances the
// sector, loads the game again, then fights one short combat and prints what happened.
package host;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import data.hullmods.Moci_MinovskyFlightUnit;
import data.hullmods.Moci_WideAreaRadar;
import data.hullmods.Moci_Yamato_hullmod1;
import data.scripts.impl.Moci_GachaManager;
import data.scripts.weapons.Moci_Blade_BeamEffect_base;
import data.scripts.weapons.Moci_ZeroWingman_Effect;
import data.shipsystems.scripts.Moci_LateralThrustStats;
import data.shipsystems.scripts.ai.Moci_LateralThrustAI;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class HostExample {
    public static void main(String[] args) throws Exception {
        // 1. the mod's lifecycle on a new game
        Host.newGame();
        BaseModPlugin plugin = Host.loadMod();
        plugin.onNewGame();
        plugin.onGameLoad(true);
        StarSystemAPI vortex = Global.getSector().getStarSystem("Vortex");
        System.out.println("new game: campaign plugins " + Global.getSector().getPlugins().size()
                + ", intel " + Global.getSector().getIntelManager().getIntel().size()
                + ", scripts " + Global.getSector().getScripts().size()
                + ", Vortex system " + (vortex != null) + ", Vortex clan vs pirates "
                + Global.getSector().getFaction("Moci_VortexClan").getRelationshipLevel("pirates"));
        System.out.println("gacha: " + Moci_GachaManager.getInstance().getLimitText());

        // 2. some days pass, then the same game is loaded again
        Host.advanceSector(60f);
        System.out.println("after 60 s of campaign: fleets in Vortex " + vortex.getFleets().size());
        // Unlike loading a save in the game, the sector is neither saved nor read back here:
        // onGameLoad(false) runs a second time on the same live sector and the same plugin
        // instance.
        plugin.onGameLoad(false);
        System.out.println("game loaded again: campaign plugins " + Global.getSector().getPlugins().size()
                + ", star systems " + Global.getSector().getStarSystems().size());

        // 3. one short combat
        CombatEngineAPI engine = Host.newCombat();
        Host.hullMod("Moci_MinovskyFlightUnit", new Moci_MinovskyFlightUnit());
        Host.hullMod("Moci_WideAreaRadar", new Moci_WideAreaRadar());
        Host.hullMod("Moci_Yamato_hullmod1", new Moci_Yamato_hullmod1());
        WeaponSpecAPI gun = new WeaponSpecAPI("Moci_Weapon1");
        gun.projectileSpeed = 250f;
        Global.getSettings().weaponSpecs.put(gun.getWeaponId(), gun);
        Global.getSettings().getHullSpec("Moci_Aestivalis").weaponSlots.add(new WeaponSlotAPI("WS1", new Vector2f(), 0f, 360f));
        Global.getSettings().getHullSpec("Moci_Aestivalis").weaponSlots.add(new WeaponSlotAPI("WS2", new Vector2f(), 0f, 360f));
        Global.getSettings().getVariant("Moci_Aestivalis_Standard").addWeapon("WS1", "Moci_Weapon1");
        Global.getSettings().getVariant("Moci_Aestivalis_Standard").addWeapon("WS2", "Moci_Weapon1");
        // weapons whose specs name the mod's effects: a blade (beam) and a Zero drone launcher
        BeamWeaponSpecAPI blade = new BeamWeaponSpecAPI("Moci_blade");
        blade.beamEffectClass = Moci_Blade_BeamEffect_base.class;
        blade.maxRange = 400f;
        Global.getSettings().weaponSpecs.put(blade.getWeaponId(), blade);
        Global.getSettings().getHullSpec("Moci_Aestivalis").weaponSlots.add(new WeaponSlotAPI("ARM", new Vector2f(), 0f, 60f));
        Global.getSettings().getVariant("Moci_Aestivalis_Standard").addWeapon("ARM", "Moci_blade");
        WeaponSpecAPI zero = Global.getSettings().getWeaponSpec("Moci_Zero_launcher");
        zero.everyFrameEffectClass = zero.onFireEffectClass = Moci_ZeroWingman_Effect.class;
        zero.type = WeaponAPI.WeaponType.MISSILE;
        zero.maxAmmo = 2;
        zero.projectileSpec.behaviorJSON = new JSONObject().put("droneId", "Moci_Zero");
        Global.getSettings().getVariant("Moci_Yamato_Base").addWeapon("WINGMAN_1", "Moci_Zero_launcher");
        Global.getSettings().getVariant("Moci_ShroudedDragon_Standard").addWeapon("TAIL", "Moci_ShroudedDragon_tail");
        Global.getSettings().getVariant("Moci_ReinWeissRitter_Standard").addWeapon("TAIL", "Moci_ReinWeissRitter_tail");

        ShipAPI aestivalis = Host.ship("Moci_Aestivalis_Standard", 0, new Vector2f(0f, 0f), "Moci_WideAreaRadar");
        ShipSystemAPI system = new ShipSystemAPI("Moci_LateralThrustStats", new Moci_LateralThrustStats(), new Moci_LateralThrustAI());
        system.chargeActiveDur = 0.1f;
        system.cooldownDur = 3f;
        system.runScriptWhileIdle = true;
        aestivalis.setSystem(system);
        ShipAPI yamato = Host.ship("Moci_Yamato_Base", 0, new Vector2f(-400f, 0f), "Moci_Yamato_hullmod1");
        Host.ship("Moci_MS_06_Char_Standard", 0, new Vector2f(-800f, 0f), "Moci_CombatSquad");
        Host.ship("Moci_ShroudedDragon_Standard", 0, new Vector2f(400f, 0f));
        Host.ship("Moci_ReinWeissRitter_Standard", 0, new Vector2f(800f, 0f));
        ShipAPI sodon = Host.ship("Moci_Sodon_Standard", 0, new Vector2f(-1200f, 0f), "Moci_MinovskyFlightUnit"); // a hull that the unit applies to
        ShipAPI enemy = Host.ship("Moci_Aestivalis_Standard", 1, new Vector2f(0f, 300f));
        float maxTurn = sodon.getMutableStats().getMaxTurnRate().getModifiedValue();
        float sight = aestivalis.getMutableStats().getSightRadiusMod().computeEffective(1000f);

        for (WeaponAPI w : aestivalis.getAllWeapons()) if (w.getId().equals("Moci_blade")) w.hostSetTrigger(true);
        for (WeaponAPI w : yamato.getAllWeapons()) if (w.getId().equals("Moci_Zero_launcher")) w.hostSetTrigger(true);
        int systemUses = 0;
        for (float t = 0; t < 5f; t += Host.FRAME) {
            boolean wasOn = aestivalis.getSystem().isOn();
            Host.frame();
            if (!wasOn && aestivalis.getSystem().isOn()) systemUses++;
        }
        System.out.println("combat: 7 ships deployed, " + engine.getShips().size() + " in play with the squad's wingmen and "
                + engine.getShips().stream().filter(ShipAPI::isDrone).count() + " Zero drones, " + engine.hostLayeredPlugins().size() + " layered renderers (the tails)");
        System.out.printf("Sodon: max turn %.0f (Minovsky flight unit); Aestivalis: sight 1000 -> %.0f (wide-area radar), uses of the lateral thrust by its AI: %d%n",
                maxTurn, sight, systemUses);
        System.out.printf("hull after the Moci_Weapon1 autofire AI's fire and the blade: enemy %.0f/%.0f, Aestivalis %.0f/%.0f%n",
                enemy.getHitpoints(), enemy.getMaxHitpoints(), aestivalis.getHitpoints(), aestivalis.getMaxHitpoints());
    }
}
