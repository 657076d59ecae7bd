// Stand-in: org.magiclib.util.MagicIncompatibleHullmods
package org.magiclib.util;

public class MagicIncompatibleHullmods {
}
