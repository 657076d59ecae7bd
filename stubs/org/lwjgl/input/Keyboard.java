// Stand-in for the keyboard device: key state is set by the host.
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

public class Keyboard {
    public static final int KEY_Z = 44;
    private static final Set<Integer> DOWN = new HashSet<>();

    /** Host hook: presses or releases a key. */
    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }

    /**
     * Reads keys set by the host; LWJGL polls the created keyboard device.
     */
    public static boolean isKeyDown(int key) { return DOWN.contains(key); }
}
