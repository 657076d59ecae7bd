// Stand-in for the distortion renderer's wave distortion: keeps its values (see DistortionAPI).
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

public class WaveDistortion extends DistortionAPI {
    public float arcStart = 0f, arcEnd = 360f;

    public WaveDistortion(Vector2f location, Vector2f velocity) {
        this.location.set(location);
        if (velocity != null) this.velocity.set(velocity);
    }

    public void setArc(float start, float end) { arcStart = start; arcEnd = end; }
}
