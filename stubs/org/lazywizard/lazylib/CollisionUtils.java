// Stand-in: org.lazywizard.lazylib.CollisionUtils
package org.lazywizard.lazylib;

public class CollisionUtils {
}
