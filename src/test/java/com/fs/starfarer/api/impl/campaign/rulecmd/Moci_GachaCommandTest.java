/*
 * JUnit tests that drive Moci_GachaCommand through execute with string tokens against a fresh game
 * from Host. They check the dialog's text paragraphs, which options are enabled, the player cargo
 * and the static recorded-resource fields of Moci_GachaManager. Most tests record a resource with
 * checkGacha before calling gacha or checking pull tiers, mirroring the order in which the dialog
 * uses these commands.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import data.scripts.impl.Moci_GachaManager;
import host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class Moci_GachaCommandTest {
    private InteractionDialogAPI dialog;
    private CargoAPI cargo;
    private final Map<String, MemoryAPI> memoryMap = new HashMap<>();

    @BeforeEach
    void setUp() throws Exception {
        Host.newGame();
        // Gacha data is loaded into the singleton before any command runs, so pulls and the shop
        // have tables to draw from.
        Moci_GachaManager.loadGachaData(Moci_GachaManager.getInstance()); // as the mod plugin does at game load
        // These fields are static and would otherwise carry one test's recorded resource into the
        // next.
        Moci_GachaManager.gachaMemoryItem = null;
        Moci_GachaManager.gachaMemoryItemNum = 0;
        dialog = new InteractionDialogAPI(null);
        cargo = Global.getSector().getPlayerFleet().getCargo();
        // Token values such as "$cost" are looked up in this "local" memory.
        memoryMap.put("local", new MemoryAPI());
    }

    private boolean run(String... tokens) {
        List<Misc.Token> params = new ArrayList<>();
        for (String t : tokens) params.add(new Misc.Token(t));
        return new Moci_GachaCommand().execute("rule", dialog, params, memoryMap);
    }

    private List<String> text() { return dialog.getTextPanel().getParagraphs(); }

    /**
     * Counts paragraphs with a given prefix; "[" matches the per-pull rarity lines.
     */
    private long count(String prefix) { return text().stream().filter(p -> p.startsWith(prefix)).count(); }

    @Test
    void showGachaInfoTellsTheFirstContactOnce() {
        assertTrue(run("showGachaInfo"));
        assertTrue(text().get(0).contains("泽科诺瓦发生装置\"的仪器前"));
        assertTrue(Global.getSector().getPlayerPerson().getMemoryWithoutUpdate().getBoolean("$Moci_GachaContacted"));

        // After the contacted flag is set, a second call adds only the returning-visitor
        // paragraph, bringing the total to two.
        run("showGachaInfo");
        assertEquals(2, text().size());
        assertTrue(text().get(1).startsWith("你带着狩猎获得的各种"));
    }

    @Test
    void checkCommodityDisablesTheOptionOnlyWhenTooLittleIsHeld() {
        cargo.addCommodity("Moci_Mournscale", 10);
        memoryMap.get("local").set("$cost", 11);

        // Equal amounts pass: holding 10 against a cost of 10 enables "enough", while the $cost of
        // 11 resolved from memory disables "short".
        run("checkCommodity", "Moci_Mournscale", "10", "enough");
        run("checkCommodity", "Moci_Mournscale", "$cost", "short");

        assertTrue(dialog.getOptionPanel().isOptionEnabled("enough"));
        assertFalse(dialog.getOptionPanel().isOptionEnabled("short"));
    }

    @Test
    void checkGachaRecordsTheCostAndDisablesTheTiersTheCargoCannotPay() {
        cargo.addCommodity("Moci_Vorttear", 25);

        // At 2 per pull the tiers cost 2, 20, 40, 100 and 200 against the 25 held.
        assertTrue(run("checkGacha", "Moci_Vorttear", "2"));

        assertEquals("Moci_Vorttear", Moci_GachaManager.gachaMemoryItem);
        assertEquals(2, Moci_GachaManager.gachaMemoryItemNum);
        OptionPanelAPI o = dialog.getOptionPanel();
        assertTrue(o.isOptionEnabled("moci_gacha_gacha1"));
        assertTrue(o.isOptionEnabled("moci_gacha_gacha10"));   // 20 <= 25
        assertFalse(o.isOptionEnabled("moci_gacha_gacha20"));  // 40 > 25
        assertFalse(o.isOptionEnabled("moci_gacha_gacha50"));
        assertFalse(o.isOptionEnabled("moci_gacha_gacha100"));
    }

    @Test
    void gachaGrantsEachPullThenTakesTheCost() {
        cargo.addCommodity("Moci_Vorttear", 25);
        run("checkGacha", "Moci_Vorttear", "2");

        assertTrue(run("gacha", "10"));

        // 25 − 10 pulls × 2 = 5 left, and the "Lost" line comes last, after every reward.
        assertEquals(5f, cargo.getCommodityQuantity("Moci_Vorttear"));
        assertEquals(10, count("["));        // one rarity line per pull
        assertEquals(10, count("Gained "));  // one reward per pull
        assertEquals(count("Gained ship: "), cargo.getMothballedShips().getNumMembers());
        for (String p : text()) {
            String[] w = p.split(" ");
            // ">=" because the same commodity can be granted on several pulls and the amounts add
            // up.
            if (p.startsWith("Gained ") && !p.startsWith("Gained ship")) assertTrue(cargo.getCommodityQuantity(w[2]) >= Float.parseFloat(w[1]), p);
        }
        assertEquals("Lost 20 Moci_Vorttear", text().get(text().size() - 1));
    }

    @Test
    void gachaRefusesWithoutRecordedResourceAndWithZeroPulls() {
        cargo.addCommodity("Moci_Vorttear", 25);

        // Without a prior checkGacha there is no recorded resource, so the command refuses.
        assertFalse(run("gacha", "1"));
        assertEquals(List.of("异常错误 未记录抽卡资源id"), text());

        run("checkGacha", "Moci_Vorttear", "2");
        assertFalse(run("gacha", "0"));
        assertEquals("异常错误 抽卡次数0", text().get(1));
        // Neither refusal takes any cost or grants anything: the resource count is unchanged and
        // the cargo still holds only one commodity.
        assertEquals(25f, cargo.getCommodityQuantity("Moci_Vorttear"));
        assertEquals(1, cargo.getCommodities().size());
    }

    @Test
    void devItemGivesTheThreeResources() {
        assertTrue(run("DEV_Item"));

        assertEquals(2000f, cargo.getCommodityQuantity("Moci_Vorttear"));
        assertEquals(500f, cargo.getCommodityQuantity("Moci_Mournscale"));
        assertEquals(100f, cargo.getCommodityQuantity("Moci_Dracaryx"));
        assertEquals(List.of("Gained 2000 Moci_Vorttear", "Gained 500 Moci_Mournscale", "Gained 100 Moci_Dracaryx"), text());
    }

    @Test
    void showGachaShopSellsThroughTheOptionsAndHandsLeaveBack() {
        List<Object> handedBack = new ArrayList<>();
        dialog.setPlugin((optionText, optionData) -> handedBack.add(optionData));
        cargo.addCommodity("Moci_Dracaryx", 35);

        // Opening the shop swaps in its own dialog plugin, which the lambda set just before stands
        // in front of.
        assertTrue(run("showGachaShop"));

        OptionPanelAPI o = dialog.getOptionPanel();
        assertTrue(text().contains("Moci_MS_14 x1 - 30 Moci_Dracaryx"));
        assertFalse(o.isOptionEnabled("moci_gacha_shop_buy_0")); // 100 > 35
        assertTrue(o.isOptionEnabled("moci_gacha_shop_buy_1"));  // 30

        // Buying entry 1 costs 30 of the 35 held and adds its ship to the mothballed ships.
        dialog.getPlugin().optionSelected(o.getOptionText("moci_gacha_shop_buy_1"), "moci_gacha_shop_buy_1");

        assertEquals(5f, cargo.getCommodityQuantity("Moci_Dracaryx"));
        FleetMemberAPI bought = cargo.getMothballedShips().getMembersListCopy().get(0);
        assertEquals("Moci_MS_14_Beam", bought.getVariant().getHullVariantId());
        assertTrue(text().contains("Lost 30 Moci_Dracaryx"));
        // The options are redrawn after the purchase against the 5 left, so entry 3, costing 5,
        // becomes affordable.
        assertFalse(o.isOptionEnabled("moci_gacha_shop_buy_1"));  // redrawn: 30 > 5
        assertTrue(o.isOptionEnabled("moci_gacha_shop_buy_3"));   // 5

        // Leaving restores the earlier plugin and passes the leave option on to it; later
        // selections also reach that plugin.
        dialog.getPlugin().optionSelected("离开商店", "moci_gacha_shop_leave");
        assertEquals(List.of("moci_gacha_shop_leave"), handedBack);
        dialog.getPlugin().optionSelected(null, "x");
        assertEquals(List.of("moci_gacha_shop_leave", "x"), handedBack); // the original plugin is back
    }

    @Test
    void showNoSSRLimitPrintsThePityLine() {
        assertTrue(run("showNoSSRLimit"));

        // A fresh game starts the pity counter at 90 pulls.
        assertEquals(List.of("*再抽90次必定获得SSR奖励"), text());
    }
}
