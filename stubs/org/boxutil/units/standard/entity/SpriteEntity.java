// Stand-in for the shader/entity renderer's sprite entity: keeps the values set on it.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderData;

public class SpriteEntity extends BaseRenderData {
    public float tileWidth, tileHeight;

    public void setBaseSizePerTiles(float width, float height) { tileWidth = width; tileHeight = height; }
}
