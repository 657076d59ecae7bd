// Stand-in: org.magiclib.util.MagicRender
package org.magiclib.util;

public class MagicRender {
}
