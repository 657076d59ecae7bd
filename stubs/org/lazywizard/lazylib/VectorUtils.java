// Stand-in: org.lazywizard.lazylib.VectorUtils
package org.lazywizard.lazylib;

public class VectorUtils {
}
