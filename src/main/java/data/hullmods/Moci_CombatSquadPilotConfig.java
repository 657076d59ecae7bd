/*
 * Reads the two pilot-system switches from LunaLib's settings for the mod, falling back to
 * built-in defaults (both true) when LunaLib is not enabled or reading throws. The two readers
 * feed getSystemModeDescription and getDebugInfo. The setter methods and resetToDefaults only
 * write log lines and change no setting.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;

import lunalib.lunaSettings.LunaSettings;

/**
 * 机师系统配置管理器
 * 提供机师系统与传统军官系统的切换功能
 */
public class Moci_CombatSquadPilotConfig {
    
    // LunaLib配置键
    private static final String CONFIG_KEY_PILOT_SYSTEM_ENABLED = "moci_combatSquad_pilotSystemEnabled";
    private static final String CONFIG_KEY_USE_DYNAMIC_PILOTS = "moci_combatSquad_useDynamicPilots";
    
    // 默认值
    private static final boolean DEFAULT_PILOT_SYSTEM_ENABLED = true;
    private static final boolean DEFAULT_USE_DYNAMIC_PILOTS = true; // 默认启用动态机师
    
    /**
     * 检查机师系统是否启用
     * @return true表示启用机师系统，false表示使用传统军官系统
     */
    public static boolean isPilotSystemEnabled() {
        try {
            // Without LunaLib enabled, the built-in default is returned and no LunaLib setting is
            // read.
            if (!Global.getSettings().getModManager().isModEnabled("lunalib")) {
                return DEFAULT_PILOT_SYSTEM_ENABLED;
            }
            // Any exception thrown while reading this value lands in the catch below and yields
            // the default instead of propagating.
            return LunaSettings.getBoolean("moci_shippack", "Moci_enablePilotSystem");
        } catch (Exception e) {
            return DEFAULT_PILOT_SYSTEM_ENABLED;
        }
    }
    
    /**
     * 检查是否使用动态机师系统
     * @return true表示使用动态机师（类似wingcom），false表示使用固定军官
     */
    public static boolean useDynamicPilots() {
        try {
            if (!Global.getSettings().getModManager().isModEnabled("lunalib")) {
                return DEFAULT_USE_DYNAMIC_PILOTS;
            }
            // Read the same way as the pilot-system switch, under its own key, with the same
            // fallback on absence or failure.
            return LunaSettings.getBoolean("moci_shippack", "Moci_useDynamicPilots");
        } catch (Exception e) {
            return DEFAULT_USE_DYNAMIC_PILOTS;
        }
    }
    
    /**
     * 请求设置机师系统启用状态
     * @param enabled 是否启用
     */
    public static void setPilotSystemEnabled(boolean enabled) {
        // 注意：此方法只记录请求，配置请在LunaSettings中修改
        Global.getLogger(Moci_CombatSquadPilotConfig.class).info("机师系统配置请在LunaSettings中修改，当前请求: " + (enabled ? "启用" : "禁用"));
    }
    
    /**
     * 请求设置机师模式（动态/固定）
     * @param useDynamic 是否使用动态机师
     */
    public static void setUseDynamicPilots(boolean useDynamic) {
        // 注意：此方法只记录请求，配置请在LunaSettings中修改
        Global.getLogger(Moci_CombatSquadPilotConfig.class).info("机师模式配置请在LunaSettings中修改，当前请求: " + (useDynamic ? "动态机师" : "固定军官"));
    }
    
    /**
     * 获取机师系统状态描述
     * @return 状态描述字符串
     */
    public static String getSystemModeDescription() {
        // A disabled pilot system short-circuits here, so the dynamic-pilot setting has no effect
        // on the text in that case.
        if (!isPilotSystemEnabled()) {
            return "机师系统已禁用";
        }
        
        if (useDynamicPilots()) {
            return "动态机师模式 (类似wingcom)";
        } else {
            return "固定军官模式 (传统CombatSquad)";
        }
    }
    
    /**
     * 重置为默认配置
     */
    public static void resetToDefaults() {
        // The setters only log, so this records requests for the defaults and leaves the stored
        // LunaLib values as they were.
        setPilotSystemEnabled(DEFAULT_PILOT_SYSTEM_ENABLED);
        setUseDynamicPilots(DEFAULT_USE_DYNAMIC_PILOTS);
        Global.getLogger(Moci_CombatSquadPilotConfig.class).info("机师系统配置已重置为默认值");
    }
    
    /**
     * 检查配置是否有效
     * @return true表示配置有效可以使用
     */
    public static boolean isConfigurationValid() {
        // Reports true whenever both reads complete without throwing; the values read are not
        // compared against anything.
        try {
            // 读取两项配置
            isPilotSystemEnabled();
            useDynamicPilots();
            return true;
        } catch (Exception e) {
            Global.getLogger(Moci_CombatSquadPilotConfig.class).error("配置验证失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 获取调试信息
     * @return 调试信息字符串
     */
    public static String getDebugInfo() {
        StringBuilder info = new StringBuilder();
        info.append("=== CombatSquad机师系统配置 ===\n");
        // Each line reads the settings afresh, so the report shows current values; the mode and
        // validity lines read both settings again.
        info.append("LunaLib可用: ").append(Global.getSettings().getModManager().isModEnabled("lunalib")).append("\n");
        info.append("机师系统启用: ").append(isPilotSystemEnabled()).append("\n");
        info.append("使用动态机师: ").append(useDynamicPilots()).append("\n");
        info.append("系统模式: ").append(getSystemModeDescription()).append("\n");
        info.append("配置有效性: ").append(isConfigurationValid()).append("\n");
        return info.toString();
    }
}
