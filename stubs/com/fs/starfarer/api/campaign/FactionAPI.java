// Stand-in for the game's faction (host API): relations to other factions, colours, known ships.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FactionAPI {
    private final String id;
    private String displayName;
    private final Map<String, Float> relations = new HashMap<>();
    private final Set<String> knownShips = new LinkedHashSet<>();
    /**
     * Every faction gets the same fixed UI colours in this stub, whereas the game gives each
     * faction the colours set in its own faction data.
     */
    private Color baseUIColor = new Color(120, 180, 255), darkUIColor = new Color(20, 40, 70);

    public FactionAPI(String id) { this.id = id; this.displayName = id; }

    public String getId() { return id; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean isNeutralFaction() { return "neutral".equals(id); }
    public Color getBaseUIColor() { return baseUIColor; }
    public Color getDarkUIColor() { return darkUIColor; }

    /** Relations are mutual: the other faction (if the sector has it) gets the same value. */
    public void setRelationship(String factionId, float rel) {
        if (factionId.equals(id)) return;
        rel = Math.max(-1f, Math.min(1f, rel));
        relations.put(factionId, rel);
        FactionAPI other = Global.getSector() == null ? null : Global.getSector().getFaction(factionId);
        if (other != null && other != this) other.relations.put(id, rel);
    }
    public void setRelationship(String factionId, RepLevel level) { setRelationship(factionId, level.getValue()); }
    public float getRelationship(String factionId) { return factionId.equals(id) ? 1f : relations.getOrDefault(factionId, 0f); }
    public RepLevel getRelationshipLevel(String factionId) { return RepLevel.getLevelFor(getRelationship(factionId)); }
    public RelationshipAPI getRelToPlayer() { return new RelationshipAPI(this, "player"); }

    public void addKnownShip(String hullId, boolean setTimestamp) { knownShips.add(hullId); }
    public boolean knowsShip(String hullId) { return knownShips.contains(hullId); }
    public Set<String> getKnownShips() { return knownShips; }
}
