/*
 * Builds a custom new-game start: execute clears extra ships, sets a free start under the player
 * faction, draws one random variant from each ship category and prints the fleet, cargo and a
 * skill preview in the dialog. generateCustomFleet turns those variants into starting members and
 * cargo sized from each hull's stats. Credits, the skill, a sector flag and the flagship are
 * deferred to a script the creation data carries into the new game. The method ends by firing the
 * next setup step, so every addition must come before that call.
 */
package data.campaign.customstart;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.CharacterCreationData;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.impl.campaign.rulecmd.FireBest;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import exerelin.campaign.ExerelinSetupData;
import exerelin.campaign.PlayerFactionStore;
import exerelin.campaign.customstart.CustomStart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * SHIP_CATEGORIES fixes both the draw and the fleet order: one pick per inner list, so adding a
 * list adds a ship and an empty list adds nothing.
 */
public class Moci_CustomStart extends CustomStart{
    //主要机体：RX-78-1/2/3
    private static final List<String> MAIN_SUITS = new ArrayList<>(
            Arrays.asList("Moci_RX_78_1_Standard", "Moci_RX_78_2_Standard", "Moci_RX_78_3_Standard")
    );
    //量产机体：RGM-79, RMS-179
    private static final List<String> MASS_PRODUCTION_SUITS = new ArrayList<>(
            Arrays.asList("Moci_RGM_79_Standard", "Moci_RGM_79_Cannon", "Moci_RMS_179_Beam", "Moci_RMS_179_Standard")
    );
    //支援单位
    private static final List<String> SUPPORT_UNITS = new ArrayList<>(
            Arrays.asList("phaeton_Standard")
    );
    //MS后勤单位：水牛级
    private static final List<String> LOGISTICS_UNITS = new ArrayList<>(
            Arrays.asList("buffalo_Standard", "buffalo_tritachyon_Standard", "buffalo_hegemony_Standard")
    );

    // 机体分类列表
    private static final List<List<String>> SHIP_CATEGORIES = new ArrayList<>(
            Arrays.asList(

                    MAIN_SUITS,//主要机体
                    MASS_PRODUCTION_SUITS,//量产机体
                    SUPPORT_UNITS,//支援单位
                    LOGISTICS_UNITS//后勤
            )
    );

    // 添加memKey常量
    public static final String memKey = "$moci_customStart";
    private static final Color MOCI_COLOR = new Color(100, 149, 237);//某种蓝色

    @Override
    public void execute(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        // All starting ships and cargo below go into this creation data, read from local memory,
        // not into a live fleet.
        CharacterCreationData data = (CharacterCreationData) memoryMap
                .get("local").get("$characterData");

        // Removes extra ships already on the creation data so that only the ships drawn below join
        // the start.
        data.clearAdditionalShips();
        PlayerFactionStore.setPlayerFactionIdNGC("player");
        ExerelinSetupData.getInstance().freeStart = true;

        dialog.getTextPanel().addPara("你带领着一支小型舰队，装备着来自旧时代的机动战士技术。");
        dialog.getTextPanel().addPara("虽然舰队规模不大，但这些机体蕴含着强大的战斗潜力。是时候在星海中开创属于你的传奇了。");

        // 初始资源
        TooltipMakerAPI tooltip = dialog.getTextPanel().beginTooltip();
        tooltip.addSpacer(5);
        TooltipMakerAPI resourceTooltip = tooltip.beginImageWithText("graphics/icons/cargo/supplies.png", 48);
        resourceTooltip.addPara("获得充足的初始资源和启动资金。", 0, Misc.getTextColor(), Misc.getHighlightColor(),
                new String[]{"初始资源"});
        tooltip.addImageWithText(0);
        tooltip.addSpacer(5);
        dialog.getTextPanel().addTooltip();

        // 随机选择船只
        List<String> selectedShips = new ArrayList<>();
        for (int categoryIndex = 0; categoryIndex < SHIP_CATEGORIES.size(); categoryIndex++) {
            List<String> category = SHIP_CATEGORIES.get(categoryIndex);
            if (!category.isEmpty()) {
                // Math.random() lies in [0,1), so the index runs 0..size-1; for the four-entry
                // list, 0.9 gives 3.6, truncated to 3. With all four lists non-empty, four
                // variants are drawn, one of them a main suit.
                int randomIndex = (int) (Math.random() * category.size());
                String variantId = category.get(randomIndex);
                selectedShips.add(variantId);
            }
        }

        // 在文本面板显示舰队信息
        dialog.getTextPanel().addPara("获得起始舰队:");
        generateCustomFleet(dialog, data, selectedShips);

        // 添加额外技能
        dialog.getTextPanel().addPara("获得额外技能:");
        // A throwaway unnamed person holds the skill at level 2 only so the panel can draw it; the
        // player's own skill is set in the script below.
        PersonAPI person = Global.getFactory().createPerson();
        person.setName(new FullName("", "", FullName.Gender.ANY));
        person.getStats().setSkillLevel("Moci_PlayerSkill1", 2);
        dialog.getTextPanel().addSkillPanel(person, false);

        // The script runs after the sector exists, which is why credits, skill and flagship are
        // applied here and not on the creation data directly.
        data.addScript(new Script() {
            public void run() {
                // Public key in sector memory that other code can read to tell this start was
                // chosen.
                Global.getSector().getMemoryWithoutUpdate().set(memKey, true);//设置memKey为true
                Global.getSector().getPlayerPerson().getStats().setSkillLevel("Moci_PlayerSkill1", 2);
                CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
                // Adds to the credits the fleet already holds rather than setting a total.
                fleet.getCargo().getCredits().add(150000);

                //设置RX-78为旗舰
                for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
                    // Takes the first member whose hull variant id contains this text; every
                    // MAIN_SUITS id does, and break stops after the first match.
                    if (member.getVariant().getHullVariantId().contains("RX_78")) {
                        member.setFlagship(true);
                        fleet.getFleetData().setFlagship(member);
                        break;
                    }
                }

                //强制更新舰队数据
                fleet.getFleetData().ensureHasFlagship();
                // Marks the fleet data dirty and syncs at once so the flagship change applies now;
                // ensureHasFlagship runs even when the loop matched nobody.
                fleet.getFleetData().setSyncNeeded();
                fleet.getFleetData().syncIfNeeded();
            }
        });

        FireBest.fire(null, dialog, memoryMap, "ExerelinNGCStep3");
    }

    /**
     * Each variant is both added by id as a starting member and built as a temporary member used
     * only to read hull stats. Per-ship amounts are truncated before summing: min crew 15 gives 12
     * crew, cargo capacity 100 gives 40 supplies and 6 machinery.
     */
    private void generateCustomFleet( InteractionDialogAPI dialog, CharacterCreationData data, List<String> variantIds) {
        int crew = 0;
        int supplies = 0;
        int machinery = 0;
        int fuel = 0;

        for (String variantId : variantIds) {
            data.addStartingFleetMember(variantId, FleetMemberType.SHIP);

            FleetMemberAPI temp = Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantId);

            // 按舰船属性计算初始物资
            crew += (int) (temp.getMinCrew() * 0.8f);
            supplies += (int) (temp.getCargoCapacity() * 0.4f);
            machinery += (int) (temp.getCargoCapacity() * 0.06f);

            // Fuel for thirty times the fuel use, capped at the tank: use 2 and capacity 50 gives
            // min(60, 50) = 50.
            fuel += (int) Math.min(temp.getFuelUse() * 30, temp.getFuelCapacity());

            AddRemoveCommodity.addFleetMemberGainText(temp.getVariant(), dialog.getTextPanel());
        }

        // 仅添加大于0的数值
        if (crew > 0) {
            data.getStartingCargo().addCommodity(Commodities.CREW, crew);
            AddRemoveCommodity.addCommodityGainText(Commodities.CREW, crew, dialog.getTextPanel());
        }
        if (supplies > 0) {
            data.getStartingCargo().addCommodity(Commodities.SUPPLIES, supplies);
            AddRemoveCommodity.addCommodityGainText(Commodities.SUPPLIES, supplies, dialog.getTextPanel());
        }
        if (machinery > 0) {
            data.getStartingCargo().addCommodity(Commodities.HEAVY_MACHINERY, machinery);
            AddRemoveCommodity.addCommodityGainText(Commodities.HEAVY_MACHINERY, machinery, dialog.getTextPanel());
        }
        if (fuel > 0) {
            data.getStartingCargo().addCommodity(Commodities.FUEL, fuel);
            AddRemoveCommodity.addCommodityGainText(Commodities.FUEL, fuel, dialog.getTextPanel());
        }
    }
}
