// Stand-in for the shader/entity renderer's per-instance data of an instanced entity: plain holder.
package org.boxutil.base.api;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class InstanceDataAPI {
    /** Offset from the entity and drift per second; facing and its turn rate (degrees); size and its growth per second. */
    public final Vector2f location = new Vector2f(), velocity = new Vector2f();
    public float facing, turnRate, size = 1f, growth;
    public Color color = Color.WHITE;
    /** Own timer: fade-in, full, fade-out seconds. */
    public float fadeIn, full, fadeOut;
}
