/*
 * Gives a ship a hull mod that always halves its combat readiness loss rate. While a living
 * friendly ship carrying the antenna hull mod is within a size-based distance, it also holds CR
 * decay, tops up ammunition every ten seconds and, in one case, keeps the zero-flux minimum level
 * raised. applyEffectsAfterShipCreation registers one GravityWaveManager per combat engine and
 * gives each ship a reload timer. The manager then checks every ship that has this mod on each
 * unpaused frame. Per-ship state lives in ship custom data under three keys: the reload timer, the
 * last in-range result and the player status id. Range and reload share drop to 40% unless the
 * hull's manufacturer matches one of two strings or the mod is S-modded, and the tooltip repeats
 * that rule.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;

public class Moci_GravityReceiver extends BaseLogisticsHullMod {

    // 静态常量定义
    public static final float CR_DECAY_REDUCTION = 0.5f;    // 战备值衰减速度降低50%
    /**
     * Base detection radii by hull size, compared against Misc.getDistance between ship locations;
     * getRequiredRange scales them by 0.4 for hulls that get the penalty, so a capital goes from
     * 1500 to 600.
     */
    public static final float FIGHTER_RANGE = 4000f;
    public static final float FRIGATE_RANGE = 3000f;
    public static final float DESTROYER_RANGE = 2200f;
    public static final float CRUISER_RANGE = 1800f;
    public static final float CAPITAL_RANGE = 1500f;
    /**
     * Used as both the minimum and maximum of IntervalUtil, so the reload period is a fixed ten
     * seconds.
     */
    public static final float AMMO_RELOAD_INTERVAL = 10f; // 弹药重装间隔——10秒
    /**
     * The hull mod and the manager both read the timer key, so they share one IntervalUtil per
     * ship.
     */
    private static final String AMMO_TIMER_KEY = "moci_gravity_receiver_ammo_timer";
    private static final String IN_RANGE_KEY = "moci_gravity_receiver_in_range";
    private static final String STATUS_KEY = "moci_gravity_receiver_status";

    /**
     * The multiplier is keyed by the mod id, and it applies whether or not an antenna is near.
     */
    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // 降低战备值衰减速度——无论范围内还是范围外都生效
        stats.getCRLossPerSecondPercent().modifyMult(id, CR_DECAY_REDUCTION);
    }
    
    /**
     * The two applicability methods mirror each other: a ship that already has the antenna mod
     * gets a refusal reason and false. A null ship is treated as applicable and gets no reason.
     */
    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        if (ship != null && ship.getVariant().hasHullMod("Moci_GravityAntenna")) {
            return "无法与重力波天线同时安装";
        }
        return null;
    }
    
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return ship == null || !ship.getVariant().hasHullMod("Moci_GravityAntenna");
    }
    
    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // 在全局数据中添加管理器（每个战场只添加一次）
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine != null) {
            // The engine's custom data acts as a once-per-battle flag. The first receiver ship
            // created adds the plugin, and later ships find the stored manager and skip. Without
            // this check each ship would add its own plugin, and every copy would advance the
            // shared timers and reload on its own.
            String managerKey = "moci_gravity_wave_manager";
            Object existingManager = engine.getCustomData().get(managerKey);
            if (existingManager == null) {
                GravityWaveManager manager = new GravityWaveManager();
                engine.addPlugin(manager);
                engine.getCustomData().put(managerKey, manager);
            }
        }
        
        // 为船舶添加弹药重装计时器（如果尚未添加）
        if (ship.getCustomData().get(AMMO_TIMER_KEY) == null) {
            // The timer is created only if absent, so running this method again does not reset a
            // countdown already in progress; the manager also creates one lazily if this step
            // never ran.
            ship.setCustomData(AMMO_TIMER_KEY, new IntervalUtil(AMMO_RELOAD_INTERVAL, AMMO_RELOAD_INTERVAL));
        }
    }
    
    /**
     * Returns true only on an exact match with either of the two manufacturer strings. A null
     * ship, a null spec or a null manufacturer gives false, and any exception is logged and also
     * gives false.
     */
    private boolean isNelgarManufacturer(ShipAPI ship) {
        if (ship == null || ship.getHullSpec() == null) {
            return false;
        }
        
        // 通过船体制造商判断是否为尼尔加重工
        try {
            String manufacturer = ship.getHullSpec().getManufacturer();

            if (manufacturer == null) {
                return false;
            }
            
            // 检查是否为尼尔加重工的制造商
            return manufacturer.equals("尼尔加重工") || 
                   manufacturer.equals("尼尔加重工(特装)");
        } catch (Exception e) {
            Global.getLogger(getClass()).error("检查舰船制造商时发生错误: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Same manufacturer test, but it reaches the hull spec through the stats' variant instead of a
     * built ship.
     */
    private boolean isNelgarManufacturerByStats(MutableShipStatsAPI stats) {
        if (stats == null || stats.getVariant() == null) {
            return false;
        }
        
        // 通过船体制造商判断是否为尼尔加重工
        try {
            String manufacturer = stats.getVariant().getHullSpec().getManufacturer();
            
            if (manufacturer == null) {
                return false;
            }
            
            return manufacturer.equals("尼尔加重工") || 
                   manufacturer.equals("尼尔加重工(特装)");
        } catch (Exception e) {
            Global.getLogger(getClass()).error("检查舰船制造商时发生错误: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Picks the base radius by hull size, with unknown sizes falling back to the frigate value. It
     * then applies the 0.4 penalty when the ship is not a matching manufacturer and the mod is
     * neither an S-mod nor an S-modded built-in. A destroyer that gets the penalty ends up with
     * 2200 × 0.4 = 880. A null ship keeps the full base value.
     */
    private float getRequiredRange(HullSize hullSize, ShipAPI ship) {
        float baseRange;
        switch (hullSize) {
            case FIGHTER: baseRange = FIGHTER_RANGE; break;
            case FRIGATE: baseRange = FRIGATE_RANGE; break;
            case DESTROYER: baseRange = DESTROYER_RANGE; break;
            case CRUISER: baseRange = CRUISER_RANGE; break;
            case CAPITAL_SHIP: baseRange = CAPITAL_RANGE; break;
            default: baseRange = FRIGATE_RANGE; break;
        }
        
        // 检查s插
        boolean sMod = ship != null && (ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver"));
        
        // 如果不是尼尔加重工制造的且没有s插，范围衰减至40%
        if (ship != null && !isNelgarManufacturer(ship) && !sMod) {
            baseRange *= 0.4f;
        }
        
        return baseRange;
    }
    
    @Override
    public String getDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        // Index 2 gives the ship-specific range cut to an int, or the unpenalized table when there
        // is no ship. Index 3 gives the reload share.
        if (index == 0) return "50%"; // 战备值衰减降低50%
        if (index == 1) return "10"; // 弹药重装间隔 - 10秒
        if (index == 2) {
            if (ship != null) {
                return (int) getRequiredRange(hullSize, ship) + ""; // 根据具体船舶计算范围
            }

            switch (hullSize) {
                case FIGHTER: return "4000";
                case FRIGATE: return "3000";
                case DESTROYER: return "2200";
                case CRUISER: return "1800";
                case CAPITAL_SHIP: return "1500";
                default: return "3000";
            }
        }
        if (index == 3) {
            // 根据是否为尼尔加重工和是否有s插返回不同的弹药重装比例
            boolean sMod = ship != null && (ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver"));
            if (ship != null && !isNelgarManufacturer(ship) && !sMod) {
                // 20% is the 50% base times the 0.4 penalty, the same product that
                // reloadAllWeapons computes.
                return "20%"; // 非尼尔加重工制造且无s插时为20%
            }
            return "50%"; // 尼尔加重工制造或有s插时为50%
        }
        return null;
    }
      
    // SMod描述参数 - 参数索引从 0 开始
    @Override
    public String getSModDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        // 根据参数索引返回不同的描述
        if (index == 0) {
            // These strings fill the S-mod description; the tooltip below picks between them by
            // manufacturer.
            return "零幅能常驻";
        }
        if (index == 1) {
            return "不再受到非尼尔加制造的衰减惩罚";
        }
        return null;
    }
        
    @Override
    public boolean shouldAddDescriptionToTooltip(HullSize hullSize, ShipAPI ship, boolean isForModSpec) {
        // Returning false leaves out the spec description, so addPostDescriptionSection builds the
        // whole tooltip.
        return false;
    }
    
    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        float pad = 3f;
        Color h = Misc.getHighlightColor();
        Color good = Misc.getPositiveHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();
        
        float range;
        String reloadPercent;
        // Computed first because it decides both the reload text and which closing paragraph
        // appears.
        boolean sMod = ship != null && (ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver"));
        
        if (ship != null) {
            range = getRequiredRange(hullSize, ship);
            boolean isNelgar = isNelgarManufacturer(ship);
            reloadPercent = isNelgar || sMod ? "50%" : "20%";
        } else {
            switch (hullSize) {
                case FIGHTER: range = FIGHTER_RANGE; break;
                case FRIGATE: range = FRIGATE_RANGE; break;
                case DESTROYER: range = DESTROYER_RANGE; break;
                case CRUISER: range = CRUISER_RANGE; break;
                case CAPITAL_SHIP: range = CAPITAL_RANGE; break;
                default: range = FRIGATE_RANGE; break;
            }
            // Without a ship the penalty cannot be worked out, so the base range and the full 50%
            // are shown.
            reloadPercent = "50%";
        }
        
        // The colour array pairs one-to-one, in order, with the six %s placeholders. A placeholder
        // added or removed needs a matching change in the colours and in the values.
        tooltip.addPara("在拥有 %s 的舰船 %s 内，安装有重力波接收器的机体 %s 与 %s 不会衰减，同时每 %s 后会恢复所有武器的 %s 的备弹。", 
            pad, new Color[]{h, good, good, good, h, good}, "重力波天线", (int) range + "范围", "峰值", "CR", "10秒", reloadPercent);
        
        // 添加非尼尔加重工制造或无s插时效果减弱的说明
        if (!sMod) {
            // This note shows whenever the mod is not S-modded, whatever the manufacturer turns
            // out to be.
            tooltip.addPara("当设计类型不为 %s 时，重力波接收器的有效范围和弹药补充比例都会衰减至 %s 。", 
                pad, new Color[]{h, bad}, "尼尔加重工", "40%");
        } else {
            // 检查是否为尼尔加重工制造
            boolean isNelgar = ship != null && isNelgarManufacturer(ship);
            
            // 根据是否为尼尔加重工显示不同的内置效果
            if (isNelgar) {
                // 是尼尔加重工制造，显示零幅能常驻效果
                tooltip.addPara("内置效果：获得 %s 。", pad, new Color[]{good}, "零幅能常驻");
            } else {
                // 不是尼尔加重工制造，显示不再受到衰减惩罚效果
                tooltip.addPara("内置效果：%s 。", pad, new Color[]{good}, "不再受到非尼尔加制造的衰减惩罚");
            }
        }
    }
    
    // 重力波管理器 - 用于处理范围内的效果
    public static class GravityWaveManager extends BaseEveryFrameCombatPlugin {
        
        /**
         * Each unpaused frame, this scans every ship on the field. For each living ship with the
         * receiver, it records whether an antenna is in range, then either applies the in-range
         * effects or removes the zero-flux modifier, and finally refreshes the player status. The
         * timer only advances while the ship is in range, so leaving range pauses the countdown
         * rather than resetting it.
         */
        @Override
        public void advance(float amount, List<InputEventAPI> events) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (engine == null || engine.isPaused()) return;
                        
            for (ShipAPI ship : engine.getShips()) {
                if (ship == null || !ship.isAlive()) continue;
                if (!ship.getVariant().hasHullMod("Moci_GravityReceiver")) continue;
                
                // 检查是否在范围内
                boolean inRange = isInGravityAntennaRange(ship, engine);
                // Written every frame, so the stored flag always reflects the latest range check.
                ship.setCustomData(IN_RANGE_KEY, inRange);
                
                // 处理范围内效果
                if (inRange) {
                    handleInRangeEffects(ship, amount);
                } else {
                    // 移除范围内效果
                    ship.getMutableStats().getZeroFluxMinimumFluxLevel().unmodify("Moci_GravityReceiver_sMod");
                }
                
                // 显示状态信息
                displayStatus(ship, engine, inRange);
            }
        }
        
        /**
         * Only the player ship gets a status line. The remaining time is interval minus elapsed:
         * with 6.37 s elapsed it shows 3.6. Under 0.1 s left, it shows "ready" instead. The status
         * is flagged negative when the ship is out of range. It is refreshed every frame from
         * advance.
         */
        private void displayStatus(ShipAPI ship, CombatEngineAPI engine, boolean inRange) {
            // 仅为玩家船舶显示状态
            if (ship != engine.getPlayerShip()) return;
            
            // 获取弹药计时器
            IntervalUtil ammoTimer = (IntervalUtil) ship.getCustomData().get(AMMO_TIMER_KEY);
            if (ammoTimer == null) return;
            
            float elapsed = ammoTimer.getElapsed();
            float interval = ammoTimer.getIntervalDuration();
            float remaining = interval - elapsed;
            
            String statusTitle = "重力波接收器";
            String statusInfo;
            
            if (inRange) {
                if (remaining > 0.1f) {
                    statusInfo = "范围内 - 弹药补充倒计时: " + String.format("%.1f", remaining) + "秒";
                } else {
                    statusInfo = "范围内 - 补充就绪";
                }
            } else {
                statusInfo = "范围外";
            }
            
            // 显示状态
            engine.maintainStatusForPlayerShip(
                STATUS_KEY, 
                "graphics/icons/hullsys/recall_device.png", // 使用系统图标
                statusTitle, 
                statusInfo, 
                !inRange // 在范围外时显示为负面状态
            );
        }
        
        /**
         * The range comes from the receiver ship's own size and penalty, not the antenna ship's.
         * Any other living ship with the same owner that has the antenna mod counts, and the first
         * one in range returns true. The cost grows with the number of receivers times the number
         * of ships.
         */
        private boolean isInGravityAntennaRange(ShipAPI ship, CombatEngineAPI engine) {
            HullSize hullSize = ship.getHullSize();
            // 使用安装了重力波接收器的船舶来计算范围
            float requiredRange = getRequiredRange(hullSize, ship);
            
            for (ShipAPI otherShip : engine.getShips()) {
                if (otherShip == ship) continue;
                if (otherShip.getOwner() != ship.getOwner()) continue;
                if (!otherShip.isAlive()) continue;
                if (!otherShip.getVariant().hasHullMod("Moci_GravityAntenna")) continue;
                
                float distance = Misc.getDistance(ship.getLocation(), otherShip.getLocation());
                if (distance <= requiredRange) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * This static nested class has no outer instance whose methods it could call, so it
         * repeats the outer range rule. Here the ship must not be null, because its variant is
         * read without a check.
         */
        private float getRequiredRange(HullSize hullSize, ShipAPI ship) {
            float baseRange;
            switch (hullSize) {
                case FIGHTER: baseRange = FIGHTER_RANGE; break;
                case FRIGATE: baseRange = FRIGATE_RANGE; break;
                case DESTROYER: baseRange = DESTROYER_RANGE; break;
                case CRUISER: baseRange = CRUISER_RANGE; break;
                case CAPITAL_SHIP: baseRange = CAPITAL_RANGE; break;
                default: baseRange = FRIGATE_RANGE; break;
            }
            
            // 检查s插
            boolean sMod = ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver");
            
            // 如果不是尼尔加重工制造的且没有s插，范围衰减至40%
            if (!isNelgarManufacturer(ship) && !sMod) {
                baseRange *= 0.4f;
            }
            
            return baseRange;
        }
        
        private boolean isNelgarManufacturer(ShipAPI ship) {
            if (ship == null || ship.getHullSpec() == null) {
                return false;
            }
            
            // 通过船体制造商判断是否为尼尔加重工
            try {
                String manufacturer = ship.getHullSpec().getManufacturer();

                if (manufacturer == null) {
                    return false;
                }
                
                // 检查是否为尼尔加重工的制造商
                return manufacturer.equals("尼尔加重工") || 
                       manufacturer.equals("尼尔加重工(特装)");
            } catch (Exception e) {
                Global.getLogger(getClass()).error("检查舰船制造商时发生错误: " + e.getMessage());
                return false;
            }
        }
        
        /**
         * The timer is fetched or created lazily. intervalElapsed turns true once per ten seconds
         * of time spent in range, and that triggers one reload.
         */
        private void handleInRangeEffects(ShipAPI ship, float amount) {
            // 获取或创建弹药计时器
            IntervalUtil ammoTimer = (IntervalUtil) ship.getCustomData().get(AMMO_TIMER_KEY);
            if (ammoTimer == null) {
                ammoTimer = new IntervalUtil(AMMO_RELOAD_INTERVAL, AMMO_RELOAD_INTERVAL);
                ship.setCustomData(AMMO_TIMER_KEY, ammoTimer);
            }
            
            // 更新弹药计时器
            ammoTimer.advance(amount);
            
            // 重装所有武器弹药
            if (ammoTimer.intervalElapsed()) {
                reloadAllWeapons(ship);
            }
            
            // 阻止战备值下降
            preventCRDecay(ship, amount);
            
            // s插效果
            boolean sMod = ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver");
            // The flat +1 on the zero-flux minimum flux level applies only to an S-modded hull
            // from a matching manufacturer. advance removes it under the same id once the ship
            // leaves range. S-modded hulls that do not match get only the lifted range and reload
            // penalty.
            if (sMod && isNelgarManufacturer(ship)) {
                // 添加幅能常驻效果 - 将最小幅能水平设为1
                ship.getMutableStats().getZeroFluxMinimumFluxLevel().modifyFlat("Moci_GravityReceiver_sMod", 1f);
            }
        }
        
        /**
         * The share starts from CR_DECAY_REDUCTION, which is 0.5. With max ammo 8, an eligible
         * ship adds 4 rounds, while a penalized one adds int(8 × 0.2) = 1. With max ammo 3 and the
         * penalty, int(0.6) = 0 is raised to 1. The sum is always capped at max.
         */
        private void reloadAllWeapons(ShipAPI ship) {
            // 确定武器补充比例
            float reloadPercent = CR_DECAY_REDUCTION; // 默认50%
            
            // 检查是否为尼尔加重工制造或有s插
            boolean sMod = ship.getVariant().getSMods().contains("Moci_GravityReceiver") || ship.getVariant().getSModdedBuiltIns().contains("Moci_GravityReceiver");
            
            // 如果不是尼尔加重工制造的且没有s插，补充比例衰减至40%
            if (!isNelgarManufacturer(ship) && !sMod) {
                reloadPercent *= 0.4f;
            }
            
            for (WeaponAPI weapon : ship.getAllWeapons()) {
                // Weapons that use no ammo, or are already full, are left untouched.
                if (weapon.usesAmmo() && weapon.getAmmo() < weapon.getMaxAmmo()) {
                    // 计算补充量
                    int maxAmmo = weapon.getMaxAmmo();
                    int currentAmmo = weapon.getAmmo();
                    int reloadAmount = (int)(maxAmmo * reloadPercent);
                    
                    // 至少补充1发弹药
                    if (reloadAmount < 1) reloadAmount = 1;
                    
                    // 确保不超过最大值
                    int newAmmo = Math.min(maxAmmo, currentAmmo + reloadAmount);
                    
                    // 设置新的弹药量
                    weapon.setAmmo(newAmmo);
                }
            }
            
            // 播放音效（仅限玩家船舶）
            if (ship == Global.getCombatEngine().getPlayerShip()) {
                // The reload sound plays at the ship's position, and only for the player ship.
                Global.getSoundPlayer().playSound("missile_weapon_reloaded", 1f, 1f, 
                    ship.getLocation(), ship.getVelocity());
            }
        }
        
        /**
         * Each frame, this subtracts the frame's elapsed time from the time counted toward CR
         * reduction, which holds that counter steady while the ship is in range.
         */
        private void preventCRDecay(ShipAPI ship, float amount) {
            // 阻止战备值下降
            // CR衰减是基于timeDeployed计算的，所以我们需要重置timeDeployed
            float timeDeployed = ship.getTimeDeployedForCRReduction();
            
            // 通过减少部署时间来阻止CR衰减
            // 有效地"冻结"CR衰减
            ship.setTimeDeployed( timeDeployed - amount );
            // The clamp keeps the deployed-time counter from going below zero.
            if(ship.getTimeDeployedForCRReduction() < 0) {
                ship.setTimeDeployed(0);
            }
        }
    }
}
