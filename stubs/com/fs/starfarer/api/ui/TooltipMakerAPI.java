// Stand-in for the game's tooltip builder (host API): keeps the text added to it, draws nothing.
package com.fs.starfarer.api.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each paragraph and heading as a string in lines and draws nothing, unlike the game's
 * tooltip, which lays them out on screen.
 */
public class TooltipMakerAPI {
    public final List<String> lines = new ArrayList<>();
    private TooltipMakerAPI image;

    public void addPara(String text, float pad) { lines.add(text); }
    public void addPara(String format, float pad, Color hl, String... highlights) { lines.add(fill(format, highlights)); }
    public void addPara(String format, float pad, Color text, Color hl, String... highlights) { lines.add(fill(format, highlights)); }
    public void addPara(String format, float pad, Color[] hl, String... highlights) { lines.add(fill(format, highlights)); }

    public void addSectionHeading(String text, Alignment align, float pad) { lines.add(text); }
    public void addSectionHeading(String text, Color textColor, Color bgColor, Alignment align, float pad) { lines.add(text); }
    public void addSpacer(float height) {}

    public TooltipMakerAPI beginImageWithText(String spriteName, float imageHeight) { return image = new TooltipMakerAPI(); }
    public void addImageWithText(float pad) {
        if (image != null) lines.addAll(image.lines);
        image = null;
    }

    private static String fill(String format, String[] highlights) {
        StringBuilder sb = new StringBuilder();
        int from = 0, n = 0;
        for (int i; (i = format.indexOf("%s", from)) >= 0; from = i + 2) {
            sb.append(format, from, i).append(n < highlights.length ? highlights[n++] : "%s");
        }
        return sb.append(format.substring(from)).toString();
    }
}
