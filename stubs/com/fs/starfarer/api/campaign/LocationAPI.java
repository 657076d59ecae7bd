// Stand-in for the game's campaign location (host API): a star system or hyperspace holding entities and scripts.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.terrain.BaseTerrain;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationAPI {
    protected final String id;
    protected String name;
    protected final List<SectorEntityToken> entities = new ArrayList<>();
    protected final List<EveryFrameScript> scripts = new ArrayList<>();
    protected final Set<String> tags = new LinkedHashSet<>();
    protected final MemoryAPI memory = new MemoryAPI();

    public LocationAPI(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }
    public String getName() { return name; }
    public void addTag(String tag) { tags.add(tag); }

    public void addEntity(SectorEntityToken e) {
        if (e.getContainingLocation() != null && e.getContainingLocation() != this) e.getContainingLocation().removeEntity(e);
        if (!entities.contains(e)) entities.add(e);
        e.setContainingLocation(this);
    }
    public void removeEntity(SectorEntityToken e) { entities.remove(e); }
    public List<SectorEntityToken> getAllEntities() { return new ArrayList<>(entities); }
    public List<SectorEntityToken> getEntitiesWithTag(String tag) {
        List<SectorEntityToken> r = new ArrayList<>();
        for (SectorEntityToken e : entities) if (e.hasTag(tag)) r.add(e);
        return r;
    }
    public List<SectorEntityToken> getCustomEntitiesWithTag(String tag) {
        List<SectorEntityToken> r = new ArrayList<>();
        for (SectorEntityToken e : entities) if (e.getCustomEntityType() != null && e.hasTag(tag)) r.add(e);
        return r;
    }
    public List<SectorEntityToken> getJumpPoints() { return getEntitiesWithTag("jump_point"); }
    public List<CampaignFleetAPI> getFleets() { return ofType(CampaignFleetAPI.class); }
    public List<PlanetAPI> getPlanets() { return ofType(PlanetAPI.class); }

    private <T> List<T> ofType(Class<T> c) {
        List<T> r = new ArrayList<>();
        for (SectorEntityToken e : entities) if (c.isInstance(e)) r.add(c.cast(e));
        return r;
    }

    /** A planet on a circular orbit around focus (null focus: placed at the angle/radius from the origin). */
    public PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius, float orbitRadius, float orbitDays) {
        PlanetAPI p = new PlanetAPI(id, name, type, radius, false);
        addEntity(p);
        if (focus != null) p.setCircularOrbit(focus, angle, orbitRadius, orbitDays);
        else p.setLocation((float) Math.cos(Math.toRadians(angle)) * orbitRadius, (float) Math.sin(Math.toRadians(angle)) * orbitRadius);
        return p;
    }

    /** A custom entity; its type id also serves as its tag (what the type's spec would tag it with). */
    public SectorEntityToken addCustomEntity(String id, String name, String type, String factionId) {
        SectorEntityToken e = new SectorEntityToken(id, name);
        e.setCustomEntityType(type);
        e.addTag(type);
        if (factionId != null) e.setFaction(factionId);
        addEntity(e);
        return e;
    }

    public CampaignTerrainAPI addTerrain(BaseTerrain plugin) {
        CampaignTerrainAPI t = new CampaignTerrainAPI(plugin);
        addEntity(t);
        return t;
    }

    /** Puts the fleet here at the anchor's location plus the offset. */
    public void spawnFleet(SectorEntityToken anchor, float xOffset, float yOffset, CampaignFleetAPI fleet) {
        addEntity(fleet);
        fleet.setLocation(anchor.getLocation().x + xOffset, anchor.getLocation().y + yOffset);
    }

    public void addScript(EveryFrameScript script) { scripts.add(script); }

    /** Host: runs this location's scripts (dropping finished ones), then advances its entities. */
    public void advance(float amount, float days, boolean paused) {
        SectorAPI.runScripts(scripts, amount, paused);
        if (paused) return;
        memory.advance(days);
        for (SectorEntityToken e : new ArrayList<>(entities)) e.advance(amount, days);
    }
}
