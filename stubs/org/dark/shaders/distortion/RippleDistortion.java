// Stand-in for the distortion renderer's ripple distortion: keeps its values, animation frames advance.
package org.dark.shaders.distortion;

public class RippleDistortion extends DistortionAPI {
    private float frameRate, frame;

    public void setFrameRate(float frameRate) { this.frameRate = frameRate; }
    public void setCurrentFrame(int frame) { this.frame = frame; }

    @Override
    public boolean advance(float amount) {
        frame += frameRate * amount;
        return super.advance(amount);
    }
}
