// Stand-in for the distortion renderer: keeps the added distortions, nothing is drawn.
package org.dark.shaders.distortion;

import java.util.ArrayList;
import java.util.List;

public class DistortionShader {
    /** Distortions currently added (in order). */
    public static final List<DistortionAPI> ACTIVE = new ArrayList<>();
    /** Everything ever added / explicitly removed. */
    public static final List<DistortionAPI> ADDED = new ArrayList<>(), REMOVED = new ArrayList<>();

    /**
     * Kept only; GraphicsLib renders added distortions.
     */
    public static void addDistortion(DistortionAPI d) { ACTIVE.add(d); ADDED.add(d); }


    /** Host hook: advances every active distortion and drops the expired ones. */
    public static void advance(float amount) { ACTIVE.removeIf(d -> d.advance(amount)); }
}
