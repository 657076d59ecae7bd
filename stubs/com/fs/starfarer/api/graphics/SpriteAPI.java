// Stand-in: com.fs.starfarer.api.graphics.SpriteAPI
package com.fs.starfarer.api.graphics;

public class SpriteAPI {
}
