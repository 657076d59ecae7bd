// Stand-in for the helper library's MagicRender: nothing is drawn, calls are counted.
package org.magiclib.util;

import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class MagicRender {
    public static int singleframeCalls, battlespaceCalls;

    /**
     * Only counts; MagicLib draws the sprite.
     */
    public static void singleframe(SpriteAPI sprite, Vector2f loc, Vector2f size, float angle, Color color, boolean additive) {
        singleframeCalls++;
    }

    public static void battlespace(SpriteAPI sprite, Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth,
                                   float angle, float spin, Color color, boolean additive,
                                   float fadeIn, float full, float fadeOut) {
        battlespaceCalls++;
    }

    /** No screen here: every point counts as visible. */
    public static boolean screenCheck(float distanceMult, Vector2f point) {
        return true;
    }
}
