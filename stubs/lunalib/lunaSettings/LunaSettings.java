// Stand-in: lunalib.lunaSettings.LunaSettings
package lunalib.lunaSettings;

public class LunaSettings {
}
