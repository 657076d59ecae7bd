// Stand-in for the game's planet or star (host API).
package com.fs.starfarer.api.campaign;

public class PlanetAPI extends SectorEntityToken {
    private String typeId;
    private boolean star;

    public PlanetAPI(String id, String name, String typeId, float radius, boolean star) {
        super(id, name);
        this.typeId = typeId; this.radius = radius; this.star = star;
    }

    public boolean isGasGiant() { return typeId != null && typeId.contains("giant"); }
}
