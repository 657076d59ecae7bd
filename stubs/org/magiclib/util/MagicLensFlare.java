// Stand-in for the helper library's MagicLensFlare: nothing is drawn, calls are counted.
package org.magiclib.util;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class MagicLensFlare {
    public static int sharpFlares;

    public static void createSharpFlare(CombatEngineAPI engine, ShipAPI origin, Vector2f point, float thickness,
                                        float length, float angle, Color fringe, Color core) {
        // Only counts; MagicLib draws the flare.
        sharpFlares++;
    }
}
