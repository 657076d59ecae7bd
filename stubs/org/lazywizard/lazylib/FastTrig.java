// Stand-in: org.lazywizard.lazylib.FastTrig
package org.lazywizard.lazylib;

public class FastTrig {
}
