// Stand-in for the lights/distortion renderer's setup: init accepted; the host may switch shaders off.
package org.dark.shaders.util;

public class ShaderLib {
    public static boolean initialized, shadersAllowed = true, buffersAllowed = true;

    /**
     * Only sets the flag; GraphicsLib's init loads and compiles its shaders.
     */
    public static void init() { initialized = true; }
    public static boolean areShadersAllowed() { return shadersAllowed; }
    public static boolean areBuffersAllowed() { return buffersAllowed; }
}
