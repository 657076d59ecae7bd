// Stand-in for the math helper library's FastTrig: exact trigonometry (radians).
package org.lazywizard.lazylib;

public class FastTrig {
    /**
     * Exact Math.sin; LazyLib's FastTrig approximates.
     */
    public static double sin(double rad) { return Math.sin(rad); }

    public static double cos(double rad) { return Math.cos(rad); }
}
