// Stand-in for the game's faction spec (host API): the id and name a faction is made from.
package com.fs.starfarer.api.campaign;

public class FactionSpecAPI {
    private final String id;
    private String displayName;

    public FactionSpecAPI(String id) { this.id = id; this.displayName = id; }

    public String getId() { return id; }
    public void setDisplayName(String name) { displayName = name; }
}
