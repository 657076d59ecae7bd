// Stand-in for the game's add/remove commodity command (host API): its gain/loss lines for the dialog text.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public class AddRemoveCommodity extends BaseCommandPlugin {
    private static String name(String commodityId) { return Global.getSettings().getCommoditySpec(commodityId).getName(); }

    public static void addCommodityGainText(String commodityId, int quantity, TextPanelAPI text) { text.addPara("Gained " + quantity + " " + name(commodityId)); }
    public static void addCommodityLossText(String commodityId, int quantity, TextPanelAPI text) { text.addPara("Lost " + quantity + " " + name(commodityId)); }
    public static void addFleetMemberGainText(ShipVariantAPI variant, TextPanelAPI text) { text.addPara("Gained ship: " + variant.getHullSpec().getHullName()); }
}
