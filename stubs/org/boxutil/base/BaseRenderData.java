// Stand-in for the shader/entity renderer's common entity state (base of curve, flare and sprite entities).
package org.boxutil.base;

import org.boxutil.base.api.InstanceDataAPI;
import org.lwjgl.util.vector.Matrix4f;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRenderData {
    protected final MaterialData material = new MaterialData();
    protected Matrix4f modelMatrix = new Matrix4f();
    /** Global timer: fade-in, full, fade-out seconds; fadeIn < 0 means no timer (lives until deleted). */
    protected float fadeIn = -1f, full, fadeOut, timer;
    protected boolean additive, deleted;
    public byte layer;
    /** Instances drawn with this entity (instanced rendering); kept, not drawn. */
    protected final List<InstanceDataAPI> instanceData = new ArrayList<>();

    public MaterialData getMaterialData() { return material; }
    public List<InstanceDataAPI> getInstanceData() { return instanceData; }
    public void setModelMatrix(Matrix4f m) { modelMatrix = m; }
    public Matrix4f getModelMatrix() { return modelMatrix; }
    public void setGlobalTimer(float fadeIn, float full, float fadeOut) {
        this.fadeIn = fadeIn; this.full = full; this.fadeOut = fadeOut; timer = 0f;
    }
    public void setAdditiveBlend() { additive = true; }
    public boolean hasDelete() { return deleted; }
    public void delete() { deleted = true; }

    /** Host step (driven by CombatRenderingManager.advance): runs the global timer; true once deleted. */
    public boolean advance(float amount) {
        if (fadeIn >= 0f && !deleted) {
            timer += amount;
            if (timer >= fadeIn + full + fadeOut) deleted = true;
        }
        return deleted;
    }
}
