// Stand-in for the game's star system generator (host API): its shared random and system types.
package com.fs.starfarer.api.impl.campaign.procgen;

import java.util.Random;

public class StarSystemGenerator {
    public static Random random = new Random();

    public enum StarSystemType { SINGLE, BINARY_CLOSE, BINARY_FAR, TRINARY_2CLOSE, TRINARY_1CLOSE_1FAR, TRINARY_2FAR, NEBULA, DEEP_SPACE }
}
