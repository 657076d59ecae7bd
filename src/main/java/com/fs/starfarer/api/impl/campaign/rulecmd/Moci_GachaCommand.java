/*
 * Handles the gacha rule commands, choosing a branch by the first token. The branches show intro
 * text, grey out options the player cannot afford, run a draw and deduct its cost, grant debug
 * stock, open the shop, or show the limit text. "checkGacha" stores the currency id and the
 * per-draw cost in static fields on Moci_GachaManager, and "gacha" reads them back. So
 * "checkGacha" must run before "gacha", or the draw stops with an error.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.impl.Moci_GachaManager;

import java.util.List;
import java.util.Map;

// 抽卡相关的规则命令：介绍文本、资源检查、抽卡与商店
public class Moci_GachaCommand extends BaseCommandPlugin {


	@Override
	public boolean execute(String ruleId, final InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();

		// With no tokens the command does nothing and still reports success.
		if (params.isEmpty()) return true;
        String k = params.get(0).getString(memoryMap);
		TextPanelAPI text = dialog.getTextPanel();

		if ("showGachaInfo".equals(k)) {
			// The flag sits on the player person, so the long intro is shown once per game and the
			// short line every time after.
			if (!Global.getSector().getPlayerPerson().getMemoryWithoutUpdate().getBoolean("$Moci_GachaContacted")) {
				text.addPara("你坐在了这台被称为\"泽科诺瓦发生装置\"的仪器前，旁边写着已经模糊掉了的字样，但你的技术人员识别后得出了这个装置是通过名为\"涡族\"的虚空生命体体内掉落的珍珠状物体运行的。你对此感到震惊，你显然不能理解这种东西的存在，尤其是它与这些奇怪生物之间的关联。");
				Global.getSector().getPlayerPerson().getMemoryWithoutUpdate().set("$Moci_GachaContacted", true);
			} else {
				text.addPara("你带着狩猎获得的各种\"涡珠\"，准备启动\"泽科诺瓦发生装置\"来获取神秘的奖励。");
			}
		} else if ("checkCommodity".equals(k)) {
			String commodityId = params.get(1).getString(memoryMap);
			int num = params.get(2).getInt(memoryMap);
			String optionId = params.get(3).getString(memoryMap);

			// This only ever disables the option; it stays as built when stock is enough.
			if (cargo.getCommodityQuantity(commodityId) < num) {
				dialog.getOptionPanel().setEnabled(optionId, false);
			}
		} else if ("checkGacha".equals(k)) {
			String commodityId = params.get(1).getString(memoryMap);
			int num = params.get(2).getInt(memoryMap);
			float quantity = cargo.getCommodityQuantity(commodityId);
			
			// These static fields outlive this call and are the only way "gacha" learns which
			// commodity to charge and how much per draw.
			Moci_GachaManager.gachaMemoryItem = commodityId; // 记录抽卡资源
			Moci_GachaManager.gachaMemoryItemNum = num; // 记录抽卡比例
			
			// Each threshold is draw count times per-draw cost. With num = 3 and 40 in cargo, the
			// 100, 50 and 20 options need 300, 150 and 60 and are disabled, while the 10 option
			// needs 30 and the single draw needs 3, so both stay enabled.
			if (quantity < 100 * num) {
				dialog.getOptionPanel().setEnabled("moci_gacha_gacha100", false);
			}
			if (quantity < 50 * num) {
				dialog.getOptionPanel().setEnabled("moci_gacha_gacha50", false);
			}
			if (quantity < 20 * num) {
				dialog.getOptionPanel().setEnabled("moci_gacha_gacha20", false);
			}
			if (quantity < 10 * num) {
				dialog.getOptionPanel().setEnabled("moci_gacha_gacha10", false);
			}
			if (quantity < num) {
				dialog.getOptionPanel().setEnabled("moci_gacha_gacha1", false);
			}
		} else if ("gacha".equals(k)) {
			// Still null if "checkGacha" never ran in this session.
			if (Moci_GachaManager.gachaMemoryItem == null) {
				text.addPara("异常错误 未记录抽卡资源id");
				return false;
			}

			int num = params.get(1).getInt(memoryMap);
			
			// A zero count is rejected before any draw or deduction happens.
			if (num == 0) {
				text.addPara("异常错误 抽卡次数0");
				return false;
			}

			// The rewards are drawn first, then the cost is removed. For example, 10 draws at a
			// ratio of 3 remove 30 units.
			Moci_GachaManager.getInstance().Gacha(cargo, text, num);

			cargo.removeCommodity(Moci_GachaManager.gachaMemoryItem, num * Moci_GachaManager.gachaMemoryItemNum);
			AddRemoveCommodity.addCommodityLossText(Moci_GachaManager.gachaMemoryItem, num * Moci_GachaManager.gachaMemoryItemNum, text);
		} else if ("DEV_Item".equals(k)) {
			// Fixed debug amounts, added without any check on what cargo already holds.
			cargo.addCommodity("Moci_Vorttear", 2000);
			cargo.addCommodity("Moci_Mournscale", 500);
			cargo.addCommodity("Moci_Dracaryx", 100);

			AddRemoveCommodity.addCommodityGainText("Moci_Vorttear", 2000, text);
			AddRemoveCommodity.addCommodityGainText("Moci_Mournscale", 500, text);
			AddRemoveCommodity.addCommodityGainText("Moci_Dracaryx", 100, text);
		} else if ("showGachaShop".equals(k)) {
			Moci_GachaManager.getInstance().showGachaShop(dialog, cargo);
		} else if (k.equals("showNoSSRLimit")) {
			dialog.getTextPanel().addPara("*" + Moci_GachaManager.getInstance().getLimitText());
		}
		
		return true;
	}
}
