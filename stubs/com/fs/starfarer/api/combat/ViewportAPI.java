// Stand-in for the game's combat viewport (host API): a rectangle the host can move.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public class ViewportAPI {
    public float llx = -1000f, lly = -600f, width = 2000f, height = 1200f, alphaMult = 1f;

    public float getLLX() { return llx; }
    public float getLLY() { return lly; }
    public float getVisibleWidth() { return width; }
    public float getVisibleHeight() { return height; }
    public float getAlphaMult() { return alphaMult; }
    public boolean isNearViewport(Vector2f loc, float nearDistance) {
        return loc.x >= llx - nearDistance && loc.x <= llx + width + nearDistance
                && loc.y >= lly - nearDistance && loc.y <= lly + height + nearDistance;
    }
}
