// Stand-in for the game's sound player (host API): sounds are accepted and counted, nothing plays.
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public class SoundPlayerAPI {
    public int played;

    public void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) { played++; }
    public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel) { played++; }
}
