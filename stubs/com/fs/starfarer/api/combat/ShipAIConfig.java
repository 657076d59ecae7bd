// Stand-in for the game's ship AI configuration (host API): plain class holding its flags.
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
    public boolean alwaysStrafeOffensively;
}
