// Stand-in for the game's faction spec (host API): the spec a faction is made from; the mod only passes it on.
package com.fs.starfarer.api.campaign;

public class FactionSpecAPI {
    public FactionSpecAPI(String id) {}
}
