// Stand-in for the shader/entity renderer's curve entity: keeps the shape and values set on it.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderData;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class CurveEntity extends BaseRenderData {
    public String shape;
    public final Vector2f origin = new Vector2f();
    /** Line length or circle radius. */
    public float extent, width, smoothness;
    public Color startColor, endColor;
    public float texturePixels, textureSpeed, fillStartAlpha = 1f, fillEndAlpha = 1f, fillStartFactor, fillEndFactor;
    public short interpolation;

    private void init(String shape, Vector2f origin, float extent, Color a, Color b, float width) {
        this.shape = shape; this.origin.set(origin); this.extent = extent;
        startColor = a; endColor = b; this.width = width;
    }

    public void initLine(Vector2f start, float length, Color a, Color b, float width) { init("line", start, length, a, b, width); }
    public void initCircle(Vector2f center, float radius, Color a, Color b, float width) { init("circle", center, radius, a, b, width); }
    public void initSmoothLine(Vector2f start, float length, Color a, Color b, float width, float smoothness) {
        init("smoothLine", start, length, a, b, width);
        this.smoothness = smoothness;
    }

    public void setTexturePixels(float v) { texturePixels = v; }
    public void setTextureSpeed(float v) { textureSpeed = v; }
    public void setInterpolation(short v) { interpolation = v; }
    public void setFillStartAlpha(float v) { fillStartAlpha = v; }
    public void setFillEndAlpha(float v) { fillEndAlpha = v; }
    public void setFillStartFactor(float v) { fillStartFactor = v; }
    public void setFillEndFactor(float v) { fillEndFactor = v; }
}
