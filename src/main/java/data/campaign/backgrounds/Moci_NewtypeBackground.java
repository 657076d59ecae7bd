/*
 * Defines a character background for new games. Once the game begins, it grants the player a skill
 * at level 2 and sets a flag in sector memory. The intel tooltip reads that flag back, so its
 * extra paragraph appears only in games started with this background. The selection tooltip adds a
 * description and the granted skill's name in the highlight color after the base tooltip.
 */
package data.campaign.backgrounds;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import exerelin.campaign.backgrounds.BaseCharacterBackground;
import exerelin.utilities.NexFactionConfig;

public class Moci_NewtypeBackground extends BaseCharacterBackground {

    @Override
    public boolean shouldShowInSelection(FactionSpecAPI faction, NexFactionConfig conf) {
        // Returning true unconditionally offers this background with every faction and config.
        return true;
    }

    @Override
    public void onNewGameAfterTimePass(FactionSpecAPI faction, NexFactionConfig conf) {
        Global.getSector().getPlayerPerson().getStats().setSkillLevel("Moci_PlayerSkill1", 2);
        // This flag is the only signal addTooltipForIntel uses to tell that this background was
        // chosen.
        Global.getSector().getMemoryWithoutUpdate().set("$moci_newtype_background", true);
    }

    @Override
    public void addTooltipForSelection(TooltipMakerAPI tooltip, FactionSpecAPI faction, NexFactionConfig conf, Boolean expanded) {
        // The base tooltip content comes first, and the lines below are appended after it with
        // spacers between them.
        super.addTooltipForSelection(tooltip, faction, conf, expanded);

        // 描述文本
        tooltip.addSpacer(10f);
        tooltip.addPara("你天生拥有超越常人的感知能力和反应速度。",
                0f, Misc.getTextColor(), Misc.getHighlightColor());
        
        // 效果描述
        tooltip.addSpacer(10f);
        // The %s placeholder is filled by the trailing argument, which is drawn in the highlight
        // color.
        tooltip.addPara("获得技能: %s ", 0f, Misc.getTextColor(), 
                Misc.getHighlightColor(), "新人类");
    }

    @Override
    public void addTooltipForIntel(TooltipMakerAPI tooltip, FactionSpecAPI faction, NexFactionConfig conf) {
        super.addTooltipForIntel(tooltip, faction, conf);

        // A missing flag reads as null; the null check before unboxing treats that case as not
        // chosen instead of throwing.
        Boolean hasBg = (Boolean) Global.getSector().getMemoryWithoutUpdate().get("$moci_newtype_background");
        if (hasBg != null && hasBg) {
            // 描述文本
            tooltip.addSpacer(10f);
            tooltip.addPara("你的新人类能力让你在战场上拥有超乎寻常的洞察力。",
                    0f, Misc.getTextColor(), Misc.getHighlightColor());
        }
    }
}
