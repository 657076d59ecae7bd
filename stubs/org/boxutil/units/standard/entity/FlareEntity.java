// Stand-in for the shader/entity renderer's flare entity: keeps the values set on it.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderData;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class FlareEntity extends BaseRenderData {
    public final Vector2f location = new Vector2f();
    public float width, height, flickMix;
    public boolean smoothDisc;
    public float angle, alpha = 1f, discRatio;
    public Color fringeColor = Color.WHITE, coreColor = Color.WHITE;

    public void setLocation(Vector2f loc) { location.set(loc); }
    public void setSize(float width, float height) { this.width = width; this.height = height; }
    public void setFlickMixValue(float v) { flickMix = v; }
    public void setSmoothDisc() { smoothDisc = true; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setDiscRatio(float ratio) { discRatio = ratio; }
    public void setFringeColor(Color c) { fringeColor = c; }
    public void setCoreColor(Color c) { coreColor = c; }
}
