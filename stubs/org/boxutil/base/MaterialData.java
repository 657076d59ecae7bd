// Stand-in for the shader/entity renderer's material of an entity: keeps diffuse sprite and colour.
package org.boxutil.base;

import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

public class MaterialData {
    public SpriteAPI diffuse;
    public Color color = Color.WHITE;

    public void setDiffuse(SpriteAPI sprite) { diffuse = sprite; }
    public void setColor(Color color) { this.color = color; }
}
