// Stand-in for the game's dialog text panel (host API): records the paragraphs added to it.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TextPanelAPI {
    private final List<String> paragraphs = new ArrayList<>();
    private TooltipMakerAPI tooltip;

    public void addPara(String text) { paragraphs.add(text); }
    /**
     * The color is dropped in this stub, while the game shows the paragraph in that color.
     */
    public void addPara(String text, Color color) { paragraphs.add(text); }
    /** Each %s takes the next highlight. */

    public TooltipMakerAPI beginTooltip() { return tooltip = new TooltipMakerAPI(); }
    /** Adds the tooltip begun last; its lines become paragraphs. */
    public void addTooltip() { if (tooltip != null) paragraphs.addAll(tooltip.lines); tooltip = null; }
    public void addSkillPanel(PersonAPI person, boolean showLevels) { paragraphs.add("[skill panel: " + person.getId() + "]"); }

    public List<String> getParagraphs() { return paragraphs; }
}
