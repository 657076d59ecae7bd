// Stand-in for the game's engine slot on a hull (host API): position in ship coordinates, angle, size, colour.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class EngineSlotAPI {
    private final Vector2f location;
    private final float angle, width, length;
    private final Color color;

    /** location: x forward along the ship's facing, y to the left; angle relative to the facing. */
    public EngineSlotAPI(Vector2f location, float angle, float width, float length, Color color) {
        this.location = new Vector2f(location); this.angle = angle; this.width = width; this.length = length; this.color = color;
    }

    public float getWidth() { return width; }
    public float getLength() { return length; }
    public Color getColor() { return color; }
    public float computeMidArcAngle(float shipFacing) { return shipFacing + angle; }

    public Vector2f computePosition(Vector2f shipLoc, float shipFacing) {
        double r = Math.toRadians(shipFacing);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        return new Vector2f(shipLoc.x + location.x * c - location.y * s, shipLoc.y + location.x * s + location.y * c);
    }
}
