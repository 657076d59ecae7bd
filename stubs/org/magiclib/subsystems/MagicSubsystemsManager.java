// Stand-in: org.magiclib.subsystems.MagicSubsystemsManager
package org.magiclib.subsystems;

public class MagicSubsystemsManager {
}
