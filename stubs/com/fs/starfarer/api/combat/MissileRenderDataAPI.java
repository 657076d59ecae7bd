// Stand-in for the game's loaded-missile render data of a launcher (host API): a sprite per loaded missile.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.graphics.SpriteAPI;

public class MissileRenderDataAPI {
    private final SpriteAPI sprite;

    public MissileRenderDataAPI(SpriteAPI sprite) { this.sprite = sprite; }

    public SpriteAPI getSprite() { return sprite; }
}
