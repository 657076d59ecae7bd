// Stand-in for the game's AI core administrator plugin (host API).
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

public interface AICoreAdminPlugin {
    PersonAPI createPerson(String aiCoreId, String factionId, long seed);
}
