// Stand-in for the game's sprite (host API): keeps the values set on it; nothing is drawn.
package com.fs.starfarer.api.graphics;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class SpriteAPI {
    /** Host: every sprite accepted for drawing since the host last cleared it, in order. */
    public static final List<SpriteAPI> DRAWN = new ArrayList<>();
    private static int nextTextureId = 1;
    private final String path;
    private final int textureId = nextTextureId++;
    private float width = 64f, height = 64f, centerX = 32f, centerY = 32f, angle, alphaMult = 1f;
    private Color color = Color.WHITE;
    private boolean additive;
    public int renderCount;
    /** Where it was last accepted for drawing (nothing is drawn). */
    public float renderX, renderY;

    public SpriteAPI(String path) { this.path = path; }

    public String getPath() { return path; }
    public int getTextureId() { return textureId; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public void setWidth(float width) { this.width = width; }
    public void setHeight(float height) { this.height = height; }
    public void setSize(float width, float height) { this.width = width; this.height = height; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public void setCenter(float x, float y) { centerX = x; centerY = y; }
    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public float getAlphaMult() { return alphaMult; }
    public void setAlphaMult(float alphaMult) { this.alphaMult = alphaMult; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public void setAdditiveBlend() { additive = true; }
    public void renderAtCenter(float x, float y) { renderCount++; renderX = x; renderY = y; DRAWN.add(this); }
    /**
     * The texture region is ignored and renderX and renderY keep their old values; the game draws
     * just that region.
     */
    public void renderRegionAtCenter(float x, float y, float tx, float ty, float tw, float th) { renderCount++; DRAWN.add(this); }
}
