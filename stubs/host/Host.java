// Stand-in for the game's own part (the host): sets up a game and a combat, makes ships, runs frames.
// The start example and the tests use it to reach the mod's classes the way the game would.
package host;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import org.boxutil.manager.CombatRenderingManager;
import org.dark.shaders.distortion.DistortionShader;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import java.util.Iterator;

public class Host {
    public static final float FRAME = 1f / 60f;

    /** A fresh game: settings with the libraries loaded, a sector with the factions that the mod's factions.csv lists (their known hulls), an empty combat engine. */
    public static void newGame() {
        Global.setSettings(new SettingsAPI());
        // the libraries that stubs/ provides are loaded beside the mod
        Global.getSettings().getModManager().enabled.addAll(java.util.List.of("lunalib", "BoxUtil"));
        Global.setSector(new SectorAPI());
        Global.setCombatEngine(new CombatEngineAPI());
        try {
            // Only this mod's factions.csv is read here, while the game merges the factions.csv of
            // the base game and every enabled mod.
            String[] rows = Global.getSettings().loadText("data/world/factions/factions.csv").split("\\R");
            for (int i = 1; i < rows.length; i++) {
                if (rows[i].isBlank()) continue;
                JSONObject faction = Global.getSettings().loadJSON(rows[i].trim());
                FactionAPI f = Global.getSector().addFaction(faction.getString("id"));
                f.setDisplayName(faction.getString("displayName"));
                // the hulls its fleets are built from
                JSONObject known = faction.optJSONObject("knownShips");
                if (known != null) for (Object hull : known.getJSONArray("hulls")) f.addKnownShip((String) hull, false);
            }
        } catch (Exception e) {
            throw new RuntimeException("mod factions: " + e, e);
        }
    }

    /** Loads the mod as the game does: the plugin that mod_info.json names, then its onApplicationLoad. */
    public static BaseModPlugin loadMod() throws Exception {
        String name = Global.getSettings().loadJSON("mod_info.json").getString("modPlugin");
        BaseModPlugin plugin = (BaseModPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
        Global.getSettings().modPlugins.add(plugin);
        plugin.onApplicationLoad();
        return plugin;
    }

    /** Starts the game again and loads the saved sector, as the game does: the sector keeps all but its transient
     *  listeners; a new instance of the mod's plugin loads, then runs onGameLoad(false). */
    public static BaseModPlugin loadSave() throws Exception {
        Global.getSector().getListenerManager().dropTransient();
        Global.getSettings().modPlugins.clear();
        BaseModPlugin plugin = loadMod();
        plugin.onGameLoad(false);
        return plugin;
    }

    /** Advances the sector (campaign) for the given seconds, one frame at a time. */
    public static void advanceSector(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) Global.getSector().advance(FRAME);
    }

    /** A new combat; like the game, it gets one instance of every combat plugin that the mod lists in data/config/settings.json. */
    public static CombatEngineAPI newCombat() {
        CombatEngineAPI engine = new CombatEngineAPI();
        Global.setCombatEngine(engine);
        try {
            JSONObject plugins = Global.getSettings().loadJSON("data/config/settings.json").optJSONObject("plugins");
            if (plugins != null) {
                for (Iterator<String> it = plugins.keys(); it.hasNext(); ) {
                    Object plugin = Class.forName(plugins.getString(it.next())).getDeclaredConstructor().newInstance();
                    if (plugin instanceof EveryFrameCombatPlugin) engine.addPlugin((EveryFrameCombatPlugin) plugin);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("combat plugins: " + e, e);
        }
        return engine;
    }

    /** Registers a hull mod id with its effect, as the game does from the mod's hull mod data. */
    public static HullModSpecAPI hullMod(String id, HullModEffect effect) {
        HullModSpecAPI spec = new HullModSpecAPI(id, effect);
        Global.getSettings().hullMods.put(id, spec);
        return spec;
    }

    /** A copy of the variant with these hull mods, made into a ship and deployed for the owner. */
    public static ShipAPI ship(String variantId, int owner, Vector2f location, String... hullMods) {
        ShipVariantAPI original = Global.getSettings().getVariant(variantId), variant = original.clone();
        for (String mod : hullMods) variant.addMod(mod);
        Global.getSettings().variants.put(variantId, variant);
        ShipAPI ship = Global.getCombatEngine().getFleetManager(owner).spawnShipOrWing(variantId, location, owner == 0 ? 90f : 270f);
        Global.getSettings().variants.put(variantId, original);
        return ship;
    }

    /** Runs the combat for the given seconds, one frame at a time. */
    public static void run(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) frame();
    }

    public static void frame() {
        Global.getCombatEngine().advance(FRAME);
        DistortionShader.advance(FRAME);
        CombatRenderingManager.advance(FRAME);
    }
}
