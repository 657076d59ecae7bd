// Stand-in for the game's global access point (host API): static holders the host sets.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import org.apache.log4j.Logger;

public class Global {
    private static SettingsAPI settings = new SettingsAPI();
    private static SectorAPI sector;
    private static CombatEngineAPI combatEngine;
    private static final SoundPlayerAPI soundPlayer = new SoundPlayerAPI();
    private static final FactoryAPI factory = new FactoryAPI();

    public static SettingsAPI getSettings() { return settings; }
    public static SectorAPI getSector() { return sector; }
    public static CombatEngineAPI getCombatEngine() { return combatEngine; }
    public static SoundPlayerAPI getSoundPlayer() { return soundPlayer; }
    public static FactoryAPI getFactory() { return factory; }
    public static Logger getLogger(Class<?> c) { return Logger.getLogger(c); }

    public static void setSettings(SettingsAPI s) { settings = s; }
    public static void setSector(SectorAPI s) { sector = s; }
    public static void setCombatEngine(CombatEngineAPI e) { combatEngine = e; }
}
