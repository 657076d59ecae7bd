// Stand-in for the light renderer: keeps the added lights, nothing is drawn.
package org.dark.shaders.light;

import java.util.ArrayList;
import java.util.List;

public class LightShader {
    public static final List<StandardLight> ACTIVE = new ArrayList<>(), REMOVED = new ArrayList<>();

    /**
     * Kept only; GraphicsLib renders added lights.
     */
    public static void addLight(StandardLight light) { ACTIVE.add(light); }

    public static void removeLight(StandardLight light) { if (ACTIVE.remove(light)) REMOVED.add(light); }
}
