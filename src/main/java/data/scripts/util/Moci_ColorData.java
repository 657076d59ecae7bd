/*
 * Shared constant blue tones for effects, each fully opaque with alpha 255.
 */
package data.scripts.util;

import java.awt.Color;

/**
 * 特效共用的颜色。
 */
public class Moci_ColorData {
    public static final Color SHALLOW_BLUE = new Color(140, 200, 255, 255);
    public static final Color BRIGHT_EMP_ARC_FRINGE = new Color(100, 180, 255, 255);
    public static final Color NORMAL_BLUE = new Color(60, 120, 255, 255);
}
