/*
 * Runs a derelict's rule commands against the interaction target's memory. "initDefenders" builds
 * a guard fleet of up to six ships and stores it under $defenderFleet. "triggerBattle" needs that
 * key and hands the dialog to the standard SalvageDefenderInteraction. "salvage" gives the player
 * the hull and its blueprint, marks the entity as salvaged, removes it from its location and
 * closes the dialog. Because of this, "initDefenders" must come before "triggerBattle", or the
 * battle command returns false.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageDefenderInteraction;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 大和号孤船交互插件
 */
public class Moci_YamatoDerelictInteraction extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        // A missing dialog or an empty parameter list fails at once, before the target is touched.
        if (dialog == null) return false;
        if (params == null || params.isEmpty()) return false;

        String command = params.get(0).getString(memoryMap);
        SectorEntityToken entity = dialog.getInteractionTarget();
        // All three commands share this entity memory, which is how the defender fleet passes from
        // init to battle.
        MemoryAPI memory = entity.getMemoryWithoutUpdate();

        if ("initDefenders".equals(command)) {
            return initDefenders(entity, memory);
        } else if ("triggerBattle".equals(command)) {
            return triggerBattle(dialog, memoryMap);
        } else if ("salvage".equals(command)) {
            return performSalvage(entity, dialog);
        }

        // Any unrecognised command returns false.
        return false;
    }

    private boolean initDefenders(SectorEntityToken entity, MemoryAPI memory) {
        // Calling this again is harmless: once a fleet is stored, no new one is built.
        if (memory.contains("$defenderFleet")) {
            return true; // 已经生成过了
        }

        // 创建一个 Remnant 舰队来守护大和号
        CampaignFleetAPI defenders = createDefenderFleet();
        // On failure nothing is written to memory, so a later "triggerBattle" also returns false.
        if (defenders == null || defenders.isEmpty()) return false;

        // These flags go on the fleet's own memory, not on the entity's.
        defenders.getMemoryWithoutUpdate().set("$cfai_makeAggressive", true);
        defenders.getMemoryWithoutUpdate().set("$noRepImpact", true);
        defenders.getMemoryWithoutUpdate().set("$cfai_makeAllowDisengage", false);

        // 确保舰队在目标位置
        defenders.setLocation(entity.getLocation().x, entity.getLocation().y);
        
        // 存入 memory，供标准战斗交互使用
        memory.set("$defenderFleet", defenders, 0f);
        memory.set("$hasDefenders", true);

        return true;
    }

    private CampaignFleetAPI createDefenderFleet() {
        // 创建对应数量的 Remnant 舰队
        CampaignFleetAPI defenders = Global.getFactory().createEmptyFleet("remnant", "大和号守卫舰队", true);
        if (defenders == null) return null;

        Random random = new Random();
        // Every guard uses the same hull variant; only the first differs, in its tags.
        int guardCount = 6;

        // 添加守卫舰
        for (int i = 0; i < guardCount; i++) {
            // A ship that fails to be created is skipped, so the fleet can end up with fewer than
            // six ships.
            FleetMemberAPI member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "Moci_PendingBill_Defense");
            if (member != null) {
                // 设置 ID
                member.setId("yamato_guard_" + random.nextLong());

                // 设置 alpha_core AI 核心指挥官
                AICoreOfficerPlugin plugin = Misc.getAICoreOfficerPlugin("alpha_core");
                if (plugin != null) {
                    // The officer takes the defender fleet's faction id, which comes from the
                    // "remnant" faction used to create the fleet.
                    PersonAPI officer = plugin.createPerson("alpha_core", defenders.getFaction().getId(), random);
                    if (officer != null) {
                        member.setCaptain(officer);
                    }
                }
                
                // 复制变种，设为自动化舰船并禁止自动配装
                ShipVariantAPI variant = member.getVariant().clone();
                // All edits go to the clone, which setVariant then installs on the member further
                // down.
                variant.setSource(VariantSource.REFIT);
                variant.addPermaMod("automated");
                variant.addTag("no_autofit");
                variant.addTag("no_auto_penalty");
                
                // 除首舰外均不可捕获或修复，首舰总是可回收
                if (i > 0) {
                    // Only the guard at index 0 gets "always_recoverable"; every other guard is
                    // marked unboardable and unrestorable.
                    variant.addTag("unboardable");
                    variant.addTag("unrestorable");
                } else {
                    variant.addTag("always_recoverable");
                }

                member.setVariant(variant, false, true);

                // 设置满 CR
                member.getRepairTracker().setCR(member.getRepairTracker().getMaxCR());

                // CR is set to the maximum before the member joins the fleet.
                defenders.getFleetData().addFleetMember(member);
            }
        }

        return defenders;
    }

    private boolean triggerBattle(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        SectorEntityToken entity = dialog.getInteractionTarget();
        MemoryAPI memory = entity.getMemoryWithoutUpdate();

        // Without a stored fleet no battle starts, and the caller sees false.
        if (!memory.contains("$defenderFleet")) {
            return false;
        }

        // 启动标准的 Remnant 防御战交互
        SalvageDefenderInteraction interaction = new SalvageDefenderInteraction();
        // The ruleId and params passed are null; the shared memoryMap is what lets the standard
        // interaction see this entity's memory.
        return interaction.execute(null, dialog, null, memoryMap);
    }

    private boolean performSalvage(SectorEntityToken entity, InteractionDialogAPI dialog) {
        // The flag set at the end of a successful salvage blocks a second ship.
        if (entity.getMemoryWithoutUpdate().getBoolean("$Moci_YamatoSalvaged")) {
            dialog.getTextPanel().addPara("这里已经没有什么可打捞的了。", Misc.getGrayColor());
            return false;
        }

        // 打捞成功，添加舰船
        FleetMemberAPI yamato = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "Moci_Yamato_Base");
        // A failed creation leaves the entity, its flag and the dialog untouched, so salvage can
        // be tried again.
        if (yamato == null) {
            dialog.getTextPanel().addPara("错误：无法创建大和号舰船。请检查 hull_id 是否正确。", Misc.getNegativeHighlightColor());
            return false;
        }

        // 设置满 CR
        yamato.getRepairTracker().setCR(yamato.getRepairTracker().getMaxCR());

        // The hull goes straight into the player fleet, with full CR set just before.
        Global.getSector().getPlayerFleet().getFleetData().addFleetMember(yamato);

        // 解锁 Moci_PendingBill 蓝图
        Global.getSector().getPlayerFaction().addKnownShip("Moci_PendingBill", false);

        dialog.getTextPanel().addPara("成功打捞大和号！这艘传说中的超级战列舰现在归你所有了。", Misc.getHighlightColor());
        dialog.getTextPanel().addPara("从守卫舰队的数据库中获得了 Moci_PendingBill 的舰船蓝图。", Misc.getPositiveHighlightColor());

        // 标记为已打捞，防止重复获得
        entity.getMemoryWithoutUpdate().set("$Moci_YamatoSalvaged", true);
        // The flag and the tag are set on the entity just before it is removed from its containing
        // location.
        entity.removeTag("moci_yamato_derelict");
        
        // 从星系中移除该实体
        entity.getContainingLocation().removeEntity(entity);

        // The dialog is closed last, after the entity is gone, since the interaction target no
        // longer exists.
        dialog.dismiss();
        return true;
    }
}
