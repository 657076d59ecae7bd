// Stand-in: org.lazywizard.lazylib.MathUtils
package org.lazywizard.lazylib;

public class MathUtils {
}
