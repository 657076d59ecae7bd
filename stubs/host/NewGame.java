// Stand-in for the game's own new-game step (the host), with the custom-start mod's part of it: the new-game
// dialog (memory "local" holds "$characterData"), the background selection, then the sector made from the data.
package host;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FactionSpecAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.CharacterCreationData;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import exerelin.campaign.backgrounds.BaseCharacterBackground;
import exerelin.campaign.customstart.CustomStart;
import exerelin.utilities.NexFactionConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewGame {
    public final CharacterCreationData data = new CharacterCreationData();
    public final InteractionDialogAPI dialog = new InteractionDialogAPI(null);
    public final Map<String, MemoryAPI> memoryMap = new HashMap<>();
    /** The faction the player starts with, and its config, as the backgrounds get them. */
    public FactionSpecAPI faction = new FactionSpecAPI("player");
    public NexFactionConfig conf = new NexFactionConfig();
    public BaseCharacterBackground background;

    public NewGame() {
        MemoryAPI local = new MemoryAPI();
        local.set("$characterData", data);
        memoryMap.put("local", local);
    }

    /** The player picks a custom start: it runs in the new-game dialog. */
    public void customStart(CustomStart start) { start.execute(dialog, memoryMap); }

    /** The background selection: each offered background that is shown, with its selection tooltip. */
    public Map<BaseCharacterBackground, TooltipMakerAPI> backgroundSelection(BaseCharacterBackground... offered) {
        Map<BaseCharacterBackground, TooltipMakerAPI> shown = new LinkedHashMap<>();
        for (BaseCharacterBackground bg : offered) {
            if (!bg.shouldShowInSelection(faction, conf)) continue;
            TooltipMakerAPI tooltip = new TooltipMakerAPI();
            bg.addTooltipForSelection(tooltip, faction, conf, false);
            shown.put(bg, tooltip);
        }
        return shown;
    }

    /** Makes the sector (settings kept): the player fleet gets the starting members and commodities and credits of the
     * starting cargo, the data's scripts run once, then, after the start's time pass, the chosen background's step. */
    public SectorAPI createSector() {
        SectorAPI sector = new SectorAPI();
        Global.setSector(sector);
        CampaignFleetAPI fleet = sector.getPlayerFleet();
        for (String variantId : data.startingVariants) {
            fleet.getFleetData().addFleetMember(Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantId));
        }
        CargoAPI start = data.getStartingCargo();
        for (Map.Entry<String, Float> e : start.getCommodities().entrySet()) fleet.getCargo().addCommodity(e.getKey(), e.getValue());
        fleet.getCargo().getCredits().add(start.getCredits().get());
        for (Script script : data.scripts) script.run();
        // No campaign time passes before this step here, unlike the game, which runs its start
        // time pass first.
        if (background != null) background.onNewGameAfterTimePass(faction, conf);
        return sector;
    }

    /** The chosen background's part of the intel screen. */
    public TooltipMakerAPI backgroundIntelTooltip() {
        TooltipMakerAPI tooltip = new TooltipMakerAPI();
        background.addTooltipForIntel(tooltip, faction, conf);
        return tooltip;
    }
}
