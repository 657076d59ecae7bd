// Stand-in for the helper library's subsystem manager: initialize is accepted.
package org.magiclib.subsystems;

public class MagicSubsystemsManager {
    public static boolean initialized;

    public static void initialize() { initialized = true; }
}
