// Stand-in for the game's campaign entity (host API): plain class holding position, orbit, memory, tags.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class SectorEntityToken {
    protected String id, name, factionId = "neutral", customEntityType;
    protected final Vector2f location = new Vector2f();
    protected float radius = 50f;
    protected final MemoryAPI memory = new MemoryAPI();
    protected final Set<String> tags = new LinkedHashSet<>();
    protected LocationAPI containingLocation;
    protected OrbitAPI orbit;
    protected MarketAPI market;
    private FactionAPI ownFaction;

    public SectorEntityToken(String id, String name) {
        this.id = id == null ? UUID.randomUUID().toString() : id;
        this.name = name;
    }

    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Vector2f getLocation() { return location; }
    public void setLocation(float x, float y) { location.set(x, y); }
    public float getRadius() { return radius; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }

    public void addTag(String tag) { tags.add(tag); }
    public void removeTag(String tag) { tags.remove(tag); }
    public boolean hasTag(String tag) { return tags.contains(tag); }

    public LocationAPI getContainingLocation() { return containingLocation; }
    public void setContainingLocation(LocationAPI loc) { containingLocation = loc; }
    public StarSystemAPI getStarSystem() { return containingLocation instanceof StarSystemAPI s ? s : null; }
    /** Where the entity is on the hyperspace map: its system's location, else its own. */
    public Vector2f getLocationInHyperspace() { StarSystemAPI s = getStarSystem(); return s != null ? s.getLocation() : location; }

    public void setFaction(String factionId) { this.factionId = factionId; ownFaction = null; }
    /** The sector's faction of this id; a plain unregistered one when the sector has none. */
    public FactionAPI getFaction() {
        FactionAPI f = Global.getSector() == null ? null : Global.getSector().getFaction(factionId);
        if (f != null) return f;
        if (ownFaction == null) ownFaction = new FactionAPI(factionId);
        return ownFaction;
    }

    public MarketAPI getMarket() { return market; }
    public void setMarket(MarketAPI market) { this.market = market; if (market != null) market.setPrimaryEntity(this); }
    public String getCustomEntityType() { return customEntityType; }
    public void setCustomEntityType(String type) { customEntityType = type; }

    public OrbitAPI getOrbit() { return orbit; }
    public void setOrbit(OrbitAPI orbit) { this.orbit = orbit; if (orbit != null) orbit.place(this); }
    public SectorEntityToken getOrbitFocus() { return orbit == null ? null : orbit.getFocus(); }
    public void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        setOrbit(new OrbitAPI(focus, angle, orbitRadius, orbitDays));
    }

    /** Host: one step of sector time (amount in seconds, days of game time): orbit, memory expiry. */
    public void advance(float amount, float days) {
        if (orbit != null) orbit.advance(this, days);
        memory.advance(days);
    }
}
