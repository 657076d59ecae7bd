// Stand-in for the game's settings and spec registries (host API): maps the host fills, plain defaults for unknown ids.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class SettingsAPI {
    public final HashMap<String, HullModSpecAPI> hullMods = new HashMap<>();
    public final HashMap<String, ShipHullSpecAPI> hullSpecs = new HashMap<>();
    public final HashMap<String, ShipVariantAPI> variants = new HashMap<>();
    public final HashMap<String, WeaponSpecAPI> weaponSpecs = new HashMap<>();
    public final HashMap<String, CommoditySpecAPI> commoditySpecs = new HashMap<>();
    /** The mod plugins that the host loaded. */
    public final java.util.List<BaseModPlugin> modPlugins = new java.util.ArrayList<>();
    private final ModManagerAPI modManager = new ModManagerAPI();

    public HullModSpecAPI getHullModSpec(String id) { return hullMods.get(id); }
    public ShipHullSpecAPI getHullSpec(String id) { return hullSpecs.computeIfAbsent(id, ShipHullSpecAPI::new); }
    public WeaponSpecAPI getWeaponSpec(String id) { return weaponSpecs.computeIfAbsent(id, WeaponSpecAPI::new); }
    public CommoditySpecAPI getCommoditySpec(String id) { return commoditySpecs.computeIfAbsent(id, CommoditySpecAPI::new); }

    /** A variant id "X_Y" names hull "X" (everything before the last '_'). */
    public ShipVariantAPI getVariant(String variantId) {
        ShipVariantAPI v = variants.get(variantId);
        if (v == null) {
            int i = variantId.lastIndexOf('_');
            v = new ShipVariantAPI(variantId, getHullSpec(i < 0 ? variantId : variantId.substring(0, i)));
            variants.put(variantId, v);
        }
        return v;
    }

    public ShipVariantAPI createEmptyVariant(String variantId, ShipHullSpecAPI hull) { return new ShipVariantAPI(variantId, hull); }

    /** The host's default ship AI (its class's simple name is ShipAIWrapper): it keeps its config and steers nothing. */
    public ShipAIPlugin createDefaultShipAI(ShipAPI ship, ShipAIConfig config) {
        return new com.fs.starfarer.combat.ai.ShipAIWrapper(ship, config);
    }

    /** Sprites that the host set for a path (with their sizes); any other path gets a fresh default sprite. */
    public final HashMap<String, SpriteAPI> sprites = new HashMap<>();
    public SpriteAPI getSprite(String path) { SpriteAPI s = sprites.get(path); return s != null ? s : new SpriteAPI(path); }
    public SpriteAPI getSprite(String category, String id) { return new SpriteAPI(category + "/" + id); }
    public void loadTexture(String path) {}

    public ModManagerAPI getModManager() { return modManager; }

    public String loadText(String path) throws IOException {
        try (InputStream in = SettingsAPI.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("mod file not found: " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public JSONObject loadJSON(String path) throws IOException { return new JSONObject(loadText(path)); }
}
