// Stand-in for the game's star system (host API): a location with a star or center, placed on the hyperspace map.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import org.lwjgl.util.vector.Vector2f;

public class StarSystemAPI extends LocationAPI {
    private final Vector2f location = new Vector2f();
    private boolean procgen;
    private String backgroundTextureFilename;
    private StarSystemGenerator.StarSystemType type = StarSystemGenerator.StarSystemType.SINGLE;
    private PlanetAPI star;
    private SectorEntityToken center, hyperspaceAnchor;

    public StarSystemAPI(String name) { super(name.toLowerCase().replace(' ', '_'), name); }

    public Vector2f getLocation() { return location; }
    public void setProcgen(boolean procgen) { this.procgen = procgen; }
    public void setBackgroundTextureFilename(String f) { backgroundTextureFilename = f; }
    public void setType(StarSystemGenerator.StarSystemType type) { this.type = type; }
    public PlanetAPI getStar() { return star; }
    public void setStar(PlanetAPI star) { this.star = star; }
    public SectorEntityToken getCenter() { return center; }
    public SectorEntityToken getHyperspaceAnchor() { return hyperspaceAnchor; }

    /** The star at the system's origin with its corona; also makes the hyperspace anchor. */
    public PlanetAPI initStar(String id, String type, float radius, float coronaSize) {
        star = new PlanetAPI(id, name, type, radius, true);
        addEntity(star);
        center = star;
        // The coronaSize argument goes unused here, since the corona terrain gets only the star,
        // whereas in the game the corona's width comes from coronaSize.
        addTerrain(new StarCoronaTerrainPlugin(star));
        ensureAnchor();
        return star;
    }

    /** A plain center entity at the origin in place of a star. */
    public void initNonStarCenter() {
        center = new SectorEntityToken(id + "_center", name);
        addEntity(center);
        ensureAnchor();
    }

    private void ensureAnchor() {
        if (hyperspaceAnchor != null) return;
        hyperspaceAnchor = new SectorEntityToken(id + "_anchor", name);
        hyperspaceAnchor.getLocation().set(location);
        if (Global.getSector() != null) Global.getSector().getHyperspace().addEntity(hyperspaceAnchor);
    }

    /** Jump points at gas giants and/or one at the fringe, each paired with a hyperspace jump point beside the anchor. */
    public void autogenerateHyperspaceJumpPoints(boolean atGasGiants, boolean fringe, boolean anchorIfNeeded) {
        if (anchorIfNeeded) ensureAnchor();
        float maxOrbit = 0f;
        for (SectorEntityToken e : getAllEntities()) {
            if (e.getOrbit() != null) maxOrbit = Math.max(maxOrbit, e.getOrbit().getRadius());
            if (atGasGiants && e instanceof PlanetAPI p && p.isGasGiant())
                addJumpPoint(p.getName() + " Jump-point").setCircularOrbit(p, 0f, p.getRadius() + 200f, 30f);
        }
        if (fringe) addJumpPoint("Fringe Jump-point").setLocation(maxOrbit + 1000f, 0f);
    }

    private SectorEntityToken addJumpPoint(String jpName) {
        SectorEntityToken jp = addCustomEntity(null, jpName, "jump_point", "neutral");
        if (Global.getSector() != null) {
            int n = getJumpPoints().size();
            SectorEntityToken h = Global.getSector().getHyperspace().addCustomEntity(null, name + " " + jpName, "jump_point", "neutral");
            h.setLocation(location.x + 300f * (float) Math.cos(n), location.y + 300f * (float) Math.sin(n));
            h.getMemoryWithoutUpdate().set("$jumpDestination", jp);
            jp.getMemoryWithoutUpdate().set("$jumpDestination", h);
        }
        return jp;
    }
}
