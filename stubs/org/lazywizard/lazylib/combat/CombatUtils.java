// Stand-in: org.lazywizard.lazylib.combat.CombatUtils
package org.lazywizard.lazylib.combat;

public class CombatUtils {
}
