// Stand-in: org.magiclib.util.MagicLensFlare
package org.magiclib.util;

public class MagicLensFlare {
}
