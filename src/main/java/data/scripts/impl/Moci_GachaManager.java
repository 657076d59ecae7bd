/*
 * Loads gacha pools, a pity rule and a shop from a JSON file, then runs pulls and the shop dialog.
 * getInstance gives one shared manager, which loadGachaData must fill before Gacha or
 * showGachaShop are used; until then the lists are empty and the pity fields unset. Gacha keeps a
 * pull counter in sector persistent data across sessions and forces the pity pool once the counter
 * reaches the limit. The shop swaps in its own dialog plugin for buy options and hands control
 * back to the previous plugin when the player leaves.
 */
package data.scripts.impl;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 抽卡管理：奖池（按稀有度）、保底计数与涡珠商店，数据来自 data/config/Moci_gacha.json
public class Moci_GachaManager {
    public static final String GACHA_DATA_PATH = "data/config/Moci_gacha.json";
    private static final String NO_SSR_COUNT_KEY = "Moci_GachaNoSSRCount"; // 距上次保底稀有度的抽数，存在存档里
    private static final String SHOP_BUY_OPTION = "moci_gacha_shop_buy_";
    private static final String SHOP_LEAVE_OPTION = "moci_gacha_shop_leave";

    public static String gachaMemoryItem; // 抽卡资源id（checkGacha记录）
    public static int gachaMemoryItemNum; // 每抽消耗数量（checkGacha记录）

    private static Moci_GachaManager instance;

    private String pityRarity;
    private int pityLimit;
    private List<Pool> pools = new ArrayList<>();
    private String shopCurrency;
    private List<Reward> shopItems = new ArrayList<>();

    // 奖励：type 为 "ship"（变体id，入货舱封存）或 "commodity"
    private static class Reward {
        String type, id;
        int quantity, price;
        float weight;
    }

    private static class Pool {
        String rarity;
        float weight;
        final List<Reward> rewards = new ArrayList<>();
    }

    public static Moci_GachaManager getInstance() {
        if (instance == null) instance = new Moci_GachaManager();
        return instance;
    }

    // 读取抽卡数据，文件缺失抛 IOException，格式错误抛 JSONException
    public static void loadGachaData(Moci_GachaManager manager) throws IOException, JSONException {
        JSONObject json = Global.getSettings().loadJSON(GACHA_DATA_PATH);

        List<Pool> pools = new ArrayList<>();
        JSONArray poolArray = json.getJSONArray("pools");
        for (int i = 0; i < poolArray.length(); i++) {
            JSONObject p = poolArray.getJSONObject(i);
            Pool pool = new Pool();
            pool.rarity = p.getString("rarity");
            pool.weight = (float) p.getDouble("weight");
            JSONArray rewards = p.getJSONArray("rewards");
            for (int j = 0; j < rewards.length(); j++) {
                pool.rewards.add(readReward(rewards.getJSONObject(j)));
            }
            pools.add(pool);
        }

        JSONObject shop = json.getJSONObject("shop");
        List<Reward> shopItems = new ArrayList<>();
        JSONArray items = shop.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            shopItems.add(readReward(items.getJSONObject(i)));
        }

        // Manager fields are assigned only after the whole file has parsed, so a parse error
        // leaves the previous data in place.
        manager.pityRarity = json.getString("pityRarity");
        manager.pityLimit = json.getInt("pityLimit");
        manager.pools = pools;
        manager.shopCurrency = shop.getString("currency");
        manager.shopItems = shopItems;
    }

    private static Reward readReward(JSONObject o) throws JSONException {
        Reward r = new Reward();
        r.type = o.getString("type");
        r.id = o.getString("id");
        r.quantity = o.getInt("quantity");
        // Weight defaults to 1, so pool entries without one are equally likely. optInt makes a
        // missing price 0.
        r.weight = (float) o.optDouble("weight", 1); // 奖池内权重
        r.price = o.optInt("price"); // 商店价格
        return r;
    }

    // num 次抽卡：每抽保底计数+1，到达上限必出保底稀有度，出了就清零；奖励放进货舱并打印
    public void Gacha(CargoAPI cargo, TextPanelAPI text, int num) {
        WeightedRandomPicker<Pool> poolPicker = new WeightedRandomPicker<>();
        Pool pityPool = null;
        for (Pool pool : pools) {
            // Pool weights are relative: pools weighted 90 and 10 are picked 90% and 10% of the
            // time.
            poolPicker.add(pool, pool.weight);
            // If several pools share the pity rarity, the last one in the list becomes the pity
            // pool.
            if (pool.rarity.equals(pityRarity)) pityPool = pool;
        }

        int count = getNoSSRCount();
        for (int i = 0; i < num; i++) {
            count++;
            // Example: with limit 10 and a stored count of 8, the first pull makes 9 and is
            // random; the second makes 10, takes the pity pool and resets the count to 0.
            Pool pool = count >= pityLimit ? pityPool : poolPicker.pick();
            // Any pull from the pity pool resets the count, random ones included, so a lucky pull
            // restarts the countdown.
            if (pool == pityPool) count = 0;

            WeightedRandomPicker<Reward> picker = new WeightedRandomPicker<>();
            for (Reward r : pool.rewards) picker.add(r, r.weight);

            text.addPara("[" + pool.rarity + "]", pool == pityPool ? Misc.getHighlightColor() : Misc.getTextColor());
            addReward(cargo, text, picker.pick());
        }
        // The counter is saved once after all pulls, so the stored value reflects the whole batch.
        Global.getSector().getPersistentData().put(NO_SSR_COUNT_KEY, count);
    }

    private static void addReward(CargoAPI cargo, TextPanelAPI text, Reward reward) {
        if ("ship".equals(reward.type)) {
            for (int i = 0; i < reward.quantity; i++) {
                // Each copy is added separately as a mothballed ship of that variant, with one
                // gain line per copy.
                cargo.addMothballedShip(FleetMemberType.SHIP, reward.id, null);
                AddRemoveCommodity.addFleetMemberGainText(Global.getSettings().getVariant(reward.id), text);
            }
        } else {
            cargo.addCommodity(reward.id, reward.quantity);
            AddRemoveCommodity.addCommodityGainText(reward.id, reward.quantity, text);
        }
    }

    private int getNoSSRCount() {
        Object count = Global.getSector().getPersistentData().get(NO_SSR_COUNT_KEY);
        // A missing or non-Integer value counts as 0 pulls.
        return count instanceof Integer ? (Integer) count : 0;
    }

    // 涡珠商店：列出商品和价格，每件一个购买选项（付不起的禁用），选项交给商店插件处理
    public void showGachaShop(InteractionDialogAPI dialog, CargoAPI cargo) {
        // The shop plugin is installed only once. When the shop refreshes after a purchase,
        // wrapping again would create a new ShopPlugin whose saved original is the old shop
        // plugin.
        if (!(dialog.getPlugin() instanceof ShopPlugin)) {
            dialog.setPlugin(new ShopPlugin(dialog, cargo, dialog.getPlugin()));
        }
        TextPanelAPI text = dialog.getTextPanel();
        OptionPanelAPI options = dialog.getOptionPanel();
        String currency = Global.getSettings().getCommoditySpec(shopCurrency).getName();
        // Held currency is read once here; buy options for items priced above it are disabled.
        float held = cargo.getCommodityQuantity(shopCurrency);

        text.addPara("持有" + currency + "：" + (int) held);
        options.clearOptions();
        for (int i = 0; i < shopItems.size(); i++) {
            Reward item = shopItems.get(i);
            String name = "ship".equals(item.type)
                    ? Global.getSettings().getVariant(item.id).getHullSpec().getHullName()
                    : Global.getSettings().getCommoditySpec(item.id).getName();
            String line = name + " x" + item.quantity + " - " + item.price + " " + currency;
            text.addPara(line);
            // The option data carries the item index as a suffix, which ShopPlugin parses back.
            options.addOption(line, SHOP_BUY_OPTION + i);
            if (held < item.price) options.setEnabled(SHOP_BUY_OPTION + i, false);
        }
        options.addOption("离开商店", SHOP_LEAVE_OPTION);
    }

    // 商店期间接管对话选项：购买后刷新商店，离开时把选项交还原来的（规则）插件
    private class ShopPlugin implements InteractionDialogPlugin {
        private final InteractionDialogAPI dialog;
        private final CargoAPI cargo;
        private final InteractionDialogPlugin original;

        ShopPlugin(InteractionDialogAPI dialog, CargoAPI cargo, InteractionDialogPlugin original) {
            this.dialog = dialog;
            this.cargo = cargo;
            this.original = original;
        }

        @Override
        public void optionSelected(String optionText, Object optionData) {
            // Leaving restores the saved plugin and forwards the leave selection to it.
            if (SHOP_LEAVE_OPTION.equals(optionData)) {
                dialog.setPlugin(original);
                if (original != null) original.optionSelected(optionText, optionData);
                return;
            }
            // Stripping the buy prefix recovers the list index that showGachaShop put there.
            Reward item = shopItems.get(Integer.parseInt(((String) optionData).substring(SHOP_BUY_OPTION.length())));
            // The price is taken without checking funds again; only the disabled options keep
            // items the player cannot afford from being chosen.
            cargo.removeCommodity(shopCurrency, item.price);
            AddRemoveCommodity.addCommodityLossText(shopCurrency, item.price, dialog.getTextPanel());
            addReward(cargo, dialog.getTextPanel(), item);
            // Redrawing uses the new balance, so items affordable before may now be disabled.
            showGachaShop(dialog, cargo);
        }
    }

    // 保底提示
    public String getLimitText() {
        // Example: limit 90 with 30 pulls since the last pity gives 60 more pulls, matching the
        // pull where Gacha's count reaches the limit.
        return "再抽" + (pityLimit - getNoSSRCount()) + "次必定获得" + pityRarity + "奖励";
    }
}
