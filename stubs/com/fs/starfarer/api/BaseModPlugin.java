// Stand-in for the game's mod plugin base (host API): lifecycle hooks with do-nothing defaults.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

public abstract class BaseModPlugin {
    public void onApplicationLoad() throws Exception {}
    public void onNewGame() {}
    public void onGameLoad(boolean newGame) {}
    public PluginPick<AutofireAIPlugin> pickWeaponAutofireAI(WeaponAPI weapon) { return null; }
}
