// Stand-in for the light renderer's standard light: keeps the values set on it.
package org.dark.shaders.light;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class StandardLight {
    public final Vector2f location = new Vector2f(), velocity = new Vector2f(), offset = new Vector2f();
    public final CombatEntityAPI attachedTo;
    public float intensity = 1f, size = 100f;
    public Color color = Color.WHITE;
    public boolean permanent;

    public StandardLight(Vector2f location, Vector2f velocity, Vector2f offset, CombatEntityAPI attachedTo) {
        this.location.set(location);
        this.velocity.set(velocity);
        this.offset.set(offset);
        this.attachedTo = attachedTo;
    }

    public void setIntensity(float intensity) { this.intensity = intensity; }
    public void setSize(float size) { this.size = size; }
    public void setColor(Color color) { this.color = color; }
    public void setLocation(Vector2f loc) { location.set(loc); }
    public void makePermanent() { permanent = true; }
}
