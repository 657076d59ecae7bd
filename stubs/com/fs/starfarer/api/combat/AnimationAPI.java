// Stand-in for the game's weapon animation (host API): frame counter that plays at a frame rate.
package com.fs.starfarer.api.combat;

public class AnimationAPI {
    private int numFrames, frame;
    private float frameRate, progress;
    private boolean playing;

    public AnimationAPI(int numFrames, float frameRate) { this.numFrames = Math.max(1, numFrames); this.frameRate = frameRate; }

    public int getNumFrames() { return numFrames; }
    public int getFrame() { return frame; }
    public void setFrame(int frame) { this.frame = frame; }
    public float getFrameRate() { return frameRate; }
    public void setFrameRate(float frameRate) { this.frameRate = frameRate; }
    public void play() { playing = true; }
    public void pause() { playing = false; }

    public void advance(float amount) {
        if (!playing || frameRate <= 0f || numFrames <= 1) return;
        progress += amount * frameRate;
        while (progress >= 1f) { progress -= 1f; frame = (frame + 1) % numFrames; }
    }
}
