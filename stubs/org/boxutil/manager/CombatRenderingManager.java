// Stand-in: org.boxutil.manager.CombatRenderingManager
package org.boxutil.manager;

public class CombatRenderingManager {
}
