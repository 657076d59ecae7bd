// Stand-in for the game's sound player (host API): sounds are accepted and counted, nothing plays.
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayerAPI {
    public int played;
    /** Ids of the sounds and loops accepted, in order. */
    public final List<String> ids = new ArrayList<>();

    public void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) { played++; ids.add(id); }
    public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel) { played++; ids.add(id); }
}
