/*
 * JUnit tests for Moci_NewtypeBackground run through Host's NewGame harness. They check that the
 * background is offered to every tested faction with its tooltip lines, that a game started with
 * it grants the skill and sets the sector flag, and that the intel tooltip stays empty when the
 * flag is absent.
 */
package data.campaign.backgrounds;

import com.fs.starfarer.api.campaign.FactionSpecAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import exerelin.campaign.backgrounds.BaseCharacterBackground;
import host.Host;
import host.NewGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class Moci_NewtypeBackgroundTest {
    NewGame game;

    @BeforeEach
    void setUp() {
        Host.newGame();
        game = new NewGame();
    }

    @Test
    void shownForEveryFactionWithItsSkillInTheTooltip() {
        // Three different factions, including the player faction, each get exactly one entry with
        // the same two tooltip lines.
        for (String faction : List.of("player", "pirates", "hegemony")) {
            game.faction = new FactionSpecAPI(faction);
            Map<BaseCharacterBackground, TooltipMakerAPI> shown = game.backgroundSelection(new Moci_NewtypeBackground());
            assertEquals(1, shown.size(), faction);
            assertEquals(List.of("你天生拥有超越常人的感知能力和反应速度。", "获得技能: 新人类 "),
                    shown.values().iterator().next().lines);
        }
    }

    @Test
    void newGameGivesSkillAtLevel2AndFlagShownInIntel() {
        game.background = new Moci_NewtypeBackground();
        SectorAPI sector = game.createSector();

        // The background grants the skill at level 2, and the intel tooltip reads the sector
        // memory flag set at creation.
        assertEquals(2f, sector.getPlayerPerson().getStats().skills.get("Moci_PlayerSkill1"));
        assertEquals(true, sector.getMemoryWithoutUpdate().get("$moci_newtype_background"));
        assertEquals(List.of("你的新人类能力让你在战场上拥有超乎寻常的洞察力。"), game.backgroundIntelTooltip().lines);
    }

    @Test
    void intelTooltipAddsNothingWithoutTheFlag() {
        // The background is assigned only after the sector exists, so the flag was never set and
        // the tooltip has no lines.
        game.createSector();
        game.background = new Moci_NewtypeBackground();
        assertEquals(List.of(), game.backgroundIntelTooltip().lines);
    }
}
