// Stand-in for the game's fader (host API): brightness 0..1 moving toward its target over the fade durations.
package com.fs.starfarer.api.util;

public class FaderUtil {
    private float brightness, target;
    private final float durationIn, durationOut;
    private final boolean bounceDown, bounceUp;

    public FaderUtil(float currBrightness, float durationIn, float durationOut) {
        this(currBrightness, durationIn, durationOut, false, false);
    }

    public FaderUtil(float currBrightness, float durationIn, float durationOut, boolean bounceDown, boolean bounceUp) {
        brightness = target = currBrightness;
        this.durationIn = durationIn;
        this.durationOut = durationOut;
        this.bounceDown = bounceDown;
        this.bounceUp = bounceUp;
    }

    public void fadeIn() { target = 1f; }
    public void fadeOut() { target = 0f; }
    public void forceIn() { brightness = target = 1f; }

    public void advance(float amount) {
        if (brightness < target) {
            brightness = durationIn <= 0 ? target : Math.min(target, brightness + amount / durationIn);
        } else if (brightness > target) {
            brightness = durationOut <= 0 ? target : Math.max(target, brightness - amount / durationOut);
        }
        // bounceUp: on reaching full it turns back down (a blink); bounceDown: on reaching dark it turns back up
        if (brightness >= 1f && target >= 1f && bounceUp) target = 0f;
        else if (brightness <= 0f && target <= 0f && bounceDown) target = 1f;
    }

    public float getBrightness() { return brightness; }
    /** Fully in and not fading out (and the reverse): a fader told to fade in is no longer faded out. */
    public boolean isFadedIn() { return brightness >= 1f && target >= 1f; }
    public boolean isFadedOut() { return brightness <= 0f && target <= 0f; }
}
