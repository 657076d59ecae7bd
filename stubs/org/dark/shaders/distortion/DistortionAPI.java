// Stand-in for the distortion renderer's common distortion state (base of wave and ripple): values, fades, movement.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

public abstract class DistortionAPI {
    protected final Vector2f location = new Vector2f(), velocity = new Vector2f();
    protected float intensity, size, lifetime = -1f, age;
    protected boolean flipped;
    // fade timers: fade-in of size (start age, duration); fade-out of size / intensity (start age and duration, duration < 0 = none)
    private float sizeInStart, sizeIn = -1f, sizeOutStart, sizeOut = -1f, intOutStart, intOut = -1f;

    public void setLocation(Vector2f loc) { location.set(loc); }
    public Vector2f getLocation() { return location; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public void setSize(float size) { this.size = size; }
    public void setLifetime(float lifetime) { this.lifetime = lifetime; }
    public void flip(boolean flipped) { this.flipped = flipped; }
    public boolean isFlipped() { return flipped; }

    public void fadeInSize(float time) { sizeInStart = age; sizeIn = time; }
    public void fadeOutSize(float time) { sizeOutStart = age; sizeOut = time; }
    public void fadeOutIntensity(float time) { intOutStart = age; intOut = time; }
    public boolean isFading() { return sizeOut >= 0f || intOut >= 0f; }

    private float fadeOut(float start, float time) {
        return time < 0f ? 1f : time == 0f ? 0f : Math.max(0f, 1f - (age - start) / time);
    }

    /** Current intensity after fading. */
    public float getIntensity() { return intensity * fadeOut(intOutStart, intOut); }

    /** Current size after fading in / out. */
    public float getSize() {
        float in = sizeIn > 0f ? Math.min(1f, (age - sizeInStart) / sizeIn) : 1f;
        return size * in * fadeOut(sizeOutStart, sizeOut);
    }

    public boolean isExpired() {
        return (lifetime >= 0f && age >= lifetime) || (sizeOut >= 0f && age - sizeOutStart >= sizeOut)
                || (intOut >= 0f && age - intOutStart >= intOut);
    }

    /** Host step (driven by DistortionShader.advance): ages, fades and moves by velocity; true once expired. */
    public boolean advance(float amount) {
        age += amount;
        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        return isExpired();
    }
}
