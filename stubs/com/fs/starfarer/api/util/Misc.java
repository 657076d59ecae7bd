// Stand-in for the game's miscellaneous helpers (host API): real math, plain colours, campaign lookups.
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.campaign.BaseAICoreOfficerPluginImpl;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Misc {
    public static Random random = new Random();
    public static final Vector2f ZERO = new Vector2f();

    /** A rule command parameter: a literal, or a $variable looked up in the memory map. */
    public static class Token {
        public final String string;

        public Token(String string) { this.string = string; }

        public String getString(Map<String, MemoryAPI> memoryMap) {
            if (string.startsWith("$") && memoryMap != null) {
                for (MemoryAPI m : memoryMap.values()) {
                    Object v = m == null ? null : m.get(string);
                    if (v != null) return v.toString();
                }
            }
            return string;
        }

        public int getInt(Map<String, MemoryAPI> memoryMap) { return (int) Float.parseFloat(getString(memoryMap)); }
    }

    /**
     * Fixed colours here, unlike the game, which takes these colours from its settings.
     */
    public static Color getTextColor() { return new Color(255, 255, 255); }
    public static Color getHighlightColor() { return new Color(255, 200, 0); }
    public static Color getPositiveHighlightColor() { return new Color(0, 255, 100); }
    public static Color getNegativeHighlightColor() { return new Color(255, 60, 60); }
    public static Color getGrayColor() { return new Color(128, 128, 128); }

    public static String genUID() { return UUID.randomUUID().toString().replace("-", ""); }

    public static float getDistance(Vector2f a, Vector2f b) { return (float) Math.hypot(b.x - a.x, b.y - a.y); }

    public static float getAngleInDegrees(Vector2f from, Vector2f to) {
        return normalizeAngle((float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x)));
    }

    /** Angle in [0, 360). */
    public static float normalizeAngle(float angle) {
        angle %= 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    /** Absolute difference of two angles, 0..180. */
    public static float getAngleDiff(float a, float b) {
        float d = normalizeAngle(a - b);
        return d > 180f ? 360f - d : d;
    }

    /** 1 to turn counter-clockwise (increasing angle) from facing toward desired, -1 clockwise, 0 if already there. */
    public static float getClosestTurnDirection(float facing, float desired) {
        float d = normalizeAngle(desired - facing);
        return d == 0f ? 0f : d <= 180f ? 1f : -1f;
    }

    public static boolean isInArc(float direction, float arc, Vector2f from, Vector2f to) {
        return arc >= 360f || getAngleDiff(direction, getAngleInDegrees(from, to)) <= arc / 2f;
    }

    public static Vector2f getUnitVectorAtDegreeAngle(float degrees) {
        double r = Math.toRadians(degrees);
        return new Vector2f((float) Math.cos(r), (float) Math.sin(r));
    }

    /** A random point on the circle of the given radius around center. */
    public static Vector2f getPointAtRadius(Vector2f center, float radius) {
        Vector2f u = getUnitVectorAtDegreeAngle(random.nextFloat() * 360f);
        return new Vector2f(center.x + u.x * radius, center.y + u.y * radius);
    }

    public static float interpolate(float from, float to, float progress) { return from + (to - from) * progress; }

    public static int getSizeNum(ShipAPI.HullSize size) {
        if (size == null) return 1;
        return switch (size) {
            case DESTROYER -> 2;
            case CRUISER -> 3;
            case CAPITAL_SHIP -> 4;
            default -> 1;
        };
    }

    /** Distance in light years between two entities' hyperspace locations (2000 units a light year). */
    public static float getDistanceLY(SectorEntityToken a, SectorEntityToken b) {
        // The 2000 units a light year is fixed here, while the game reads units per light year
        // from its settings.
        return getDistance(a.getLocationInHyperspace(), b.getLocationInHyperspace()) / 2000f;
    }

    public static AICoreOfficerPlugin getAICoreOfficerPlugin(String commodityId) {
        PluginPick<AICoreOfficerPlugin> pick = Global.getSector().pickAICoreOfficerPlugin(commodityId);
        if (pick != null) return pick.plugin;
        // the host's own cores
        return List.of("alpha_core", "beta_core", "gamma_core").contains(commodityId) ? new BaseAICoreOfficerPluginImpl() : null;
    }

    /** The nebula terrain that the sector's hyperspace holds. */
    public static CampaignTerrainAPI getHyperspaceTerrain() {
        for (SectorEntityToken e : Global.getSector().getHyperspace().getAllEntities())
            if (e instanceof CampaignTerrainAPI t && t.getPlugin() instanceof HyperspaceTerrainPlugin) return t;
        return null;
    }

    /** The corona terrain in the star's location whose entity is that star; null when none. */
    public static StarCoronaTerrainPlugin getCoronaFor(PlanetAPI star) {
        if (star.getContainingLocation() == null) return null;
        for (SectorEntityToken e : star.getContainingLocation().getAllEntities())
            if (e instanceof CampaignTerrainAPI t && t.getPlugin() instanceof StarCoronaTerrainPlugin c && c.getRelatedEntity() == star) return c;
        return null;
    }

    /** Gives the station an abandoned market of its own (with its storage submarket). */
    public static void setAbandonedStationMarket(String marketId, SectorEntityToken station) {
        station.setMarket(new MarketAPI(marketId));
    }
}
