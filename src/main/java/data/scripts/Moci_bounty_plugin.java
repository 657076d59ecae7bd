/*
 * Serves as the mod's entry point, wiring its systems into application startup, campaign loading
 * and weapon AI selection. On application load it sets up shader light and texture data and the
 * MagicLib subsystem manager, forces dynamic deployment off and preloads tail textures. On each
 * game load it records in sector memory whether the extension mod is missing, registers the AI
 * core campaign plugin once per save, loads gacha data, sets up the gacha mob system for new or
 * existing saves, installs the maintenance gantry script, checks for the squad intel and replaces
 * the battle listener. The static helpers expose feature switches read from a constant, LunaLib
 * settings or the mod manager.
 */
package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.campaign.Moci_AICoreOfficerCampaignPlugin;
import data.campaign.intel.Moci_CombatSquadManagerIntel;
import data.hullmods.Moci_DynamicDeploymentConfig;
import data.scripts.impl.Moci_GachaManager;
import data.scripts.impl.Moci_GachaMobManager;
import data.scripts.weapons.ai.Moci_Aestivalis_Weapon1AI;
import data.scripts.weapons.ai.Moci_Weapon1AI;

import java.io.IOException;

import lunalib.lunaSettings.LunaSettings;

import org.apache.log4j.Logger;
import org.dark.shaders.light.LightData;
import org.dark.shaders.util.ShaderLib;
import org.dark.shaders.util.TextureData;
import org.json.JSONException;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class Moci_bounty_plugin extends BaseModPlugin {

    //日志
    private static final Logger log = Global.getLogger(Moci_bounty_plugin.class);

    //检查的mod id
    private static final String MOD_ID_TO_CHECK = "lazyXmoci bountypack";

    //存储的memory key
    private static final String MEMORY_KEY = "$Moci_BountyExtension_unable";

    //AI核心插件注册标记
    private static final String AI_CORE_PLUGIN_REGISTERED = "$Moci_AICorePlugin_Registered";

    // 动态部署点系统总开关
    public static final boolean ENABLE_DYNAMIC_DEPLOYMENT = false; // 禁用动态部署点系统，始终使用固定1.5倍惩罚

    /**
     * Returns the compile-time constant, so while it is false every caller sees dynamic deployment
     * as off, whatever the settings say.
     */
    public static boolean isDynamicDeploymentEnabled() {
        return ENABLE_DYNAMIC_DEPLOYMENT;
    }

    // 护航分配系统开关检查方法
    public static boolean isEscortAssignmentEnabled() {
        try {
            // 检查LunaSettings模组是否存在
            if (!Global.getSettings().getModManager().isModEnabled("lunalib")) {
                // Checking the mod list first means LunaSettings is only queried when LunaLib is
                // loaded; a thrown exception below also gives false, so the feature is on only
                // when the setting reads true.
                return false;
            }

            // 使用LunaSettings获取设置值
            return LunaSettings.getBoolean("moci_shippack", "Moci_enableEscortAssignment");
        } catch (Exception e) {
            // 如果LunaSettings不可用或出现异常，默认返回false
            return false;
        }
    }

    // 缓存BoxUtil模组是否可用的结果
    private static Boolean boxUtilAvailable = null;
    
    public static boolean isBoxUtilAvailable() {
        // The mod manager is asked once; every later call reuses the cached answer.
        if (boxUtilAvailable == null) {
            boxUtilAvailable = Global.getSettings().getModManager().isModEnabled("BoxUtil");
        }
        return boxUtilAvailable;
    }

    /**
     * 维修龙门全局管理器 - 每秒检查维修龙门数量，变化时为舰船应用舰队效果
     */
    private static class MaintenanceGantryManager implements EveryFrameScript {
        /**
         * With both interval bounds at one second, updateFleetEffects runs about once per second,
         * and because runWhilePaused returns true the check also happens while the campaign is
         * paused.
         */
        private IntervalUtil updateInterval = new IntervalUtil(1f, 1f);
        /**
         * Starting at 0 means a fleet with no active gantries never triggers a pass; the first
         * pass comes when the count first differs, e.g. going from 0 to 2.
         */
        private int lastMaintenanceGantryCount = 0;

        @Override
        public boolean isDone() {
            return false; // 永远运行
        }

        @Override
        public boolean runWhilePaused() {
            return true;
        }

        @Override
        public void advance(float amount) {
            updateInterval.advance(amount);
            if (updateInterval.intervalElapsed()) {
                updateFleetEffects();
            }
        }

        private void updateFleetEffects() {
            // Sector, fleet and fleet data can be absent, such as before a campaign is loaded, so
            // the tick just returns and tries again on the next interval.
            if (Global.getSector() == null || Global.getSector().getPlayerFleet() == null) {
                return;
            }

            if (Global.getSector().getPlayerFleet().getFleetData() == null) {
                return;
            }

            // 统计全舰队启用中的维修龙门数量（排除封存状态）
            int maintenanceGantryCount = 0;
            for (FleetMemberAPI fleetMember : Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy()) {
                // Mothballed ships carrying the gantry mod are not counted, so mothballing one
                // changes the count and triggers a pass.
                if (fleetMember.getVariant().hasHullMod("Moci_open_maintenance_gantry")
                    && !fleetMember.isMothballed()) {
                    maintenanceGantryCount++;
                }
            }

            // 如果维修龙门数量没有变化，不需要更新
            if (maintenanceGantryCount == lastMaintenanceGantryCount) {
                // Only a change in count leads to a pass: 2 to 2 returns here, while 2 to 1 or 2
                // to 3 continues.
                return;
            }

            // 更新维修龙门计数
            lastMaintenanceGantryCount = maintenanceGantryCount;

            boolean needSync = false;
            // 遍历所有舰队成员，为没有fleet_effect的舰船添加
            for (FleetMemberAPI fleetMember : Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy()) {
                // The pass only adds the fleet-effect mod to members that lack it; nothing here
                // removes it when the count drops.
                if (fleetMember.getVariant() != null &&
                    !fleetMember.getVariant().hasHullMod("Moci_open_maintenance_gantry_fleet_effect")) {
                    // 克隆变体为新舰体以避免直接修改原变体
                    ShipVariantAPI v = fleetMember.getVariant().clone();
                    // The clone is marked as a refit variant with a fresh generated hull variant
                    // id, so the member holds its own variant rather than one shared with a stock
                    // or other ship variant.
                    v.setSource(VariantSource.REFIT);
                    v.setHullVariantId(Misc.genUID());
                    fleetMember.setVariant(v, false, false);
                    // The perma mod is added to the clone after it has been assigned to the
                    // member.
                    v.addPermaMod("Moci_open_maintenance_gantry_fleet_effect");
                    needSync = true;
                }
            }


            // 只有在确实有变化时才同步舰队
            if (needSync) {
                // One forceSync runs after the whole loop, and only if at least one variant was
                // replaced.
                Global.getSector().getPlayerFleet().forceSync();
            }
        }
    }

    public static void initShaderLib(){
        // The library is initialized before the two CSV reads load this mod's light and texture
        // definitions.
        ShaderLib.init();
        LightData.readLightDataCSV("data/lights/Moci_light_data.csv");
        TextureData.readTextureDataCSV("data/lights/Moci_texture_data.csv");
    }

    // 战斗监听器实例
    private Moci_CombatSquadBattleListener battleListener;

    // 尾巴sprite路径常量
    private static final String TAIL_S_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_s.png";
    private static final String TAIL_M_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_m.png";
    private static final String TAIL_L_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_l.png";

    // ShroudedDragon尾巴sprite路径常量
    private static final String SHROUDED_DRAGON_TAIL_PATH_PREFIX = "graphics/ships/VIII/ShroudedDragon/tail/Moci_ShroudedDragon_tail_0";
    private static final String SHROUDED_DRAGON_TAIL_PATH_SUFFIX = ".png";
    private static final int SHROUDED_DRAGON_TAIL_SEGMENTS = 8;
    /**
     * Weapon ids matched here get their AI at HIGHEST priority. The two ammo ids return a pick
     * that wraps null, so those weapons get no autofire AI instead of whatever another plugin
     * would choose; any other id returns null and leaves the choice elsewhere.
     */
    @Override
    public PluginPick<AutofireAIPlugin> pickWeaponAutofireAI(WeaponAPI weapon) {
        switch (weapon.getId()) {
            case "Moci_Weapon1":
                return new PluginPick<>(new Moci_Weapon1AI(weapon), CampaignPlugin.PickPriority.HIGHEST);
            case "Moci_Aestivalis_Weapon1":
                return new PluginPick<>(new Moci_Aestivalis_Weapon1AI(weapon), CampaignPlugin.PickPriority.HIGHEST);
            case "Moci_MS_06R_ammo_left":
            case "Moci_MS_06R_ammo_right":
                // 弹仓武器不需要AI，返回null
                return new PluginPick<>(null, CampaignPlugin.PickPriority.HIGHEST);
            default:
                return null;
        }
    }

    @Override
    public void onApplicationLoad() throws Exception {
        initShaderLib();

        // 初始化MagicLib子系统管理器
        try {
            // Any exception from initialization is swallowed so that deployment setup and texture
            // preloading below still run.
            MagicSubsystemsManager.initialize();
        } catch (Exception e) {
            // 如果MagicLib不可用，这里会抛出异常，但我们继续执行
        }

        // 初始化动态部署点系统
        initializeDynamicDeploymentSystem();

        // 预加载ReinWeissRitter尾巴sprite
        Global.getSettings().loadTexture(TAIL_S_SPRITE_PATH);
        Global.getSettings().loadTexture(TAIL_M_SPRITE_PATH);
        Global.getSettings().loadTexture(TAIL_L_SPRITE_PATH);

        // 预加载ShroudedDragon尾巴sprite
        for (int i = 0; i < SHROUDED_DRAGON_TAIL_SEGMENTS; i++) {
            // Builds segment paths from index 0 to 7; since the prefix already ends in "0", i = 3
            // gives "..._tail_03.png".
            String path = SHROUDED_DRAGON_TAIL_PATH_PREFIX + i + SHROUDED_DRAGON_TAIL_PATH_SUFFIX;
            Global.getSettings().loadTexture(path);
        }
    }

    /**
     * 初始化动态部署点系统
     * 始终禁用动态部署，使用固定部署点惩罚
     */
    private void initializeDynamicDeploymentSystem() {
        // 总是禁用动态部署点系统，无论配置如何
        Moci_DynamicDeploymentConfig.setDynamicDeployment(false);
        // Called both at application load and on every game load, so the setting is forced off
        // again each time.
        log.info("动态部署点系统已禁用 - 将始终使用固定1.5倍部署点惩罚");
    }

    /**
     * Runs for new games and loaded saves alike; the extension flag is written first, and the
     * battle listener is registered last.
     */
    @Override
    public void onGameLoad(boolean newGame) {
        boolean isExtensionModEnabled = Global.getSettings().getModManager().isModEnabled(MOD_ID_TO_CHECK);
        // The stored value is true when the extension mod is not enabled, so the key reads as
        // "unable".
        Global.getSector().getMemoryWithoutUpdate().set(MEMORY_KEY, !isExtensionModEnabled);

        // 注册AI核心插件
        registerAICorePlugin();

        loadGachaData();  // 加载Moci抽卡数据
        initializeDynamicDeploymentSystem();  // 加载动态部署点设置
        initializeGachaMobSystem(newGame);  // 初始化Moci抽卡系统
        initializeMaintenanceGantryManager();  // 初始化维修龙门管理器
        initializeCombatSquadIntel();
        registerCombatSquadBattleListener();
    }

    /**
     * 注册Moci AI核心官员插件
     */
    private void registerAICorePlugin() {
        // 检查是否已经标记为注册过
        boolean alreadyRegistered = false;
        // The flag lives in the sector's persistent data, so it is saved with the game and the
        // plugin is registered once per save; a missing key counts as not registered.
        if (Global.getSector().getPersistentData().containsKey(AI_CORE_PLUGIN_REGISTERED)) {
            alreadyRegistered = (Boolean) Global.getSector().getPersistentData().get(AI_CORE_PLUGIN_REGISTERED);
        }
        
        if (!alreadyRegistered) {
            Global.getSector().registerPlugin(new Moci_AICoreOfficerCampaignPlugin());
            Global.getSector().getPersistentData().put(AI_CORE_PLUGIN_REGISTERED, true);
            log.info("Moci AI核心插件已注册");
        }
    }

    /**
     * 加载抽卡系统数据
     */
    private void loadGachaData() {
        try {
            // Either failure is rethrown as an unchecked exception, so game loading stops rather
            // than going on without gacha data.
            Moci_GachaManager.loadGachaData(Moci_GachaManager.getInstance());
        } catch (JSONException e) {
            log.error("读取Moci抽卡数据失败 - JSON格式错误: " + e.getMessage(), e);
            throw new RuntimeException("抽卡数据JSON格式错误", e);
        } catch (IOException e) {
            log.error("读取Moci抽卡数据失败 - 文件读取错误: " + e.getMessage(), e);
            throw new RuntimeException("抽卡数据文件读取失败", e);
        }
    }
    
    /**
     * 初始化抽卡Mob系统
     */
    private void initializeGachaMobSystem(boolean newGame) {
        // A new game generates the gacha mob system from scratch, while a loaded save runs the
        // initializer for an existing one.
        if (newGame) {
            // 新游戏 - 生成抽卡系统
            Moci_GachaMobManager.genGachaMobSystem();
        } else {
            // 旧存档加载
            Moci_GachaMobManager.initializeGachaMobSystem();
        }
    }

    /**
     * 初始化维修龙门管理器
     * 每秒检查维修龙门状态，自动应用全舰队效果
     */
    private void initializeMaintenanceGantryManager() {
        // 检查是否已经添加了管理器脚本
        boolean hasMaintenanceScript = false;
        // Sector scripts are kept in the save, so this scan stops each load from adding another
        // manager.
        for (EveryFrameScript script : Global.getSector().getScripts()) {
            if (script instanceof MaintenanceGantryManager) {
                hasMaintenanceScript = true;
                break;
            }
        }

        // The immediate fleet pass runs only when the manager is newly added; on saves that
        // already have it, later changes are left to the script's own checks.
        if (!hasMaintenanceScript) {
            Global.getSector().addScript(new MaintenanceGantryManager());
            log.info("维修龙门管理器已添加到游戏脚本中");

            // 为现有舰船添加舰队效果 Mod
            applyMaintenanceGantryFleetEffects();
        }
    }

    /**
     * 为所有舰队成员添加维修龙门舰队效果 Mod
     */
    private void applyMaintenanceGantryFleetEffects() {
        // Same guards as the script tick: without a fleet or fleet data nothing is changed.
        if (Global.getSector().getPlayerFleet() == null) {
            return;
        }

        if (Global.getSector().getPlayerFleet().getFleetData() == null) {
            return;
        }

        boolean needSync = false;
        // 遍历所有舰队成员，为没有fleet_effect的舰船添加
        for (FleetMemberAPI fleetMember : Global.getSector().getPlayerFleet().getFleetData().getMembersListCopy()) {
            if (fleetMember.getVariant() == null) continue;
            // Members that already carry the effect are skipped, so running this twice does not
            // replace their variants again.
            if (fleetMember.getVariant().hasHullMod("Moci_open_maintenance_gantry_fleet_effect")) continue;

            // 克隆变体为新舰体以避免直接修改原变体
            ShipVariantAPI v = fleetMember.getVariant().clone();
            // Same variant replacement as in the script: a refit-source clone with a new id is
            // assigned first, then given the perma mod.
            v.setSource(VariantSource.REFIT);
            v.setHullVariantId(Misc.genUID());
            fleetMember.setVariant(v, false, false);
            v.addPermaMod("Moci_open_maintenance_gantry_fleet_effect");
            needSync = true;
        }

        // The fleet is synced once, only if some variant was replaced.
        if (needSync) {
            Global.getSector().getPlayerFleet().forceSync();
            log.info("维修龙门舰队效果已应用到所有舰船");
        }
    }
    
    /**
     * 初始化CombatSquad管理Intel
     */
    private void initializeCombatSquadIntel() {
        log.info("=== CombatSquad Intel管理系统初始化开始 ===");
        
        // 检查Intel是否存在
        boolean hasIntel = Global.getSector().getIntelManager().hasIntelOfClass(Moci_CombatSquadManagerIntel.class);
        log.info("Intel存在检查结果: " + hasIntel);
        
        // An existing intel of this class, such as one restored from the save, prevents a second
        // one being created.
        if (!hasIntel) {
            log.info("正在创建新的CombatSquad Intel...");
            
            // This method does not hand the instance to the intel manager; the check right after
            // construction only logs whether it is now present and how many intel items exist.
            Moci_CombatSquadManagerIntel intel = new Moci_CombatSquadManagerIntel();
            log.info("CombatSquad Intel实例创建成功: " + intel.getClass().getName());
            
            // 验证Intel是否已添加
            boolean hasAfterCreation = Global.getSector().getIntelManager().hasIntelOfClass(Moci_CombatSquadManagerIntel.class);
            log.info("Intel添加验证: " + hasAfterCreation);
            log.info("当前Intel总数: " + Global.getSector().getIntelManager().getIntel().size());
            
            log.info("CombatSquad机师管理Intel创建完成");
        } else {
            log.info("CombatSquad机师管理Intel已存在，跳过创建");
        }
        
        log.info("=== CombatSquad Intel管理系统初始化完成 ===");
    }

    /**
     * 新游戏初始化时设置派系关系并注册战斗监听器
     */
    @Override
    public void onNewGame() {
        // 在新游戏时初始化派系关系
        Moci_GachaMobManager.adjRel();
        // Faction relations are adjusted only here, at new-game setup, not on later loads.
        log.info("初始化涡族关系成功");
        
        // 注册战斗监听器来记录经验
        registerCombatSquadBattleListener();
    }
    
    /**
     * 注册CombatSquad机师战斗监听器
     */
    private void registerCombatSquadBattleListener() {
        // Listeners of this type already in the sector, including ones restored from the save, are
        // removed before a fresh one is added, so repeated calls such as onNewGame followed by
        // onGameLoad replace the earlier instance instead of adding another.
        log.info("=== CombatSquad机师经验系统初始化开始 ===");
        
        // 如果监听器已存在（包括存档里保存的），先移除
        for (BaseCampaignEventListener listener : Global.getSector().getAllListeners()) {
            if (!(listener instanceof Moci_CombatSquadBattleListener)) continue;
            Global.getSector().removeListener(listener);
            log.info("【CombatSquad经验】移除旧战斗监听器");
        }
        
        // 创建并注册新的战斗监听器
        battleListener = new Moci_CombatSquadBattleListener();
        // The field keeps a reference to the most recently registered listener.
        Global.getSector().addListener(battleListener);
        log.info("CombatSquad战斗监听器已注册");
        log.info("=== CombatSquad机师经验系统初始化完成 ===");
    }

}
