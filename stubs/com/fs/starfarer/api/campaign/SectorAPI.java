// Stand-in for the game's campaign sector (host API): plain class holding the whole campaign state; advance() is the host's sector step.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SectorAPI {
    private final Map<String, Object> persistentData = new HashMap<>();
    private final MemoryAPI memory = new MemoryAPI();
    private final Map<String, FactionAPI> factions = new LinkedHashMap<>();
    private final List<StarSystemAPI> starSystems = new ArrayList<>();
    private final LocationAPI hyperspace = new LocationAPI("hyperspace", "Hyperspace");
    private final IntelManagerAPI intelManager = new IntelManagerAPI();
    private final ListenerManagerAPI listenerManager = new ListenerManagerAPI();
    private final List<BaseCampaignEventListener> listeners = new ArrayList<>();
    private final List<CampaignPlugin> plugins = new ArrayList<>();
    private final List<EveryFrameScript> scripts = new ArrayList<>();
    private final CampaignClockAPI clock = new CampaignClockAPI();
    private PersonAPI playerPerson = new PersonAPI();
    private CampaignFleetAPI playerFleet;
    private boolean paused;

    /** A sector with the factions player, neutral, independent, pirates, remnant; hyperspace with its nebula terrain; the player person and an empty player fleet in hyperspace. */
    public SectorAPI() {
        // Only these five factions exist here, unlike the game, which makes its factions from its
        // data files.
        for (String f : new String[]{"player", "neutral", "independent", "pirates", "remnant"}) addFaction(f);
        hyperspace.addTerrain(new HyperspaceTerrainPlugin());
        playerPerson.setFaction("player");
        playerFleet = new CampaignFleetAPI("player", "Your fleet", false);
        hyperspace.addEntity(playerFleet);
    }

    public Map<String, Object> getPersistentData() { return persistentData; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    public CampaignClockAPI getClock() { return clock; }

    public FactionAPI getFaction(String id) { return factions.get(id); }
    public List<FactionAPI> getAllFactions() { return new ArrayList<>(factions.values()); }
    public FactionAPI getPlayerFaction() { return getFaction("player"); }
    /** Host: the faction of this id, made if missing. */
    public FactionAPI addFaction(String id) { return factions.computeIfAbsent(id, FactionAPI::new); }

    public PersonAPI getPlayerPerson() { return playerPerson; }
    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }

    public LocationAPI getHyperspace() { return hyperspace; }
    public List<StarSystemAPI> getStarSystems() { return new ArrayList<>(starSystems); }
    public StarSystemAPI getStarSystem(String name) {
        for (StarSystemAPI s : starSystems) if (s.getName().equalsIgnoreCase(name) || s.getId().equals(name)) return s;
        return null;
    }
    public StarSystemAPI createStarSystem(String name) { StarSystemAPI s = new StarSystemAPI(name); starSystems.add(s); return s; }

    public IntelManagerAPI getIntelManager() { return intelManager; }
    public ListenerManagerAPI getListenerManager() { return listenerManager; }

    public void addListener(BaseCampaignEventListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(BaseCampaignEventListener l) { listeners.remove(l); }
    public List<BaseCampaignEventListener> getAllListeners() { return new ArrayList<>(listeners); }

    public void registerPlugin(CampaignPlugin plugin) { if (!plugins.contains(plugin)) plugins.add(plugin); }
    public List<CampaignPlugin> getPlugins() { return plugins; }
    /** The highest-priority pick among the registered plugins (first registered wins a tie); null when none picks. */
    public PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId) { return pick(p -> p.pickAICoreOfficerPlugin(commodityId)); }
    public PluginPick<AICoreAdminPlugin> pickAICoreAdminPlugin(String commodityId) { return pick(p -> p.pickAICoreAdminPlugin(commodityId)); }
    private <T> PluginPick<T> pick(Function<CampaignPlugin, PluginPick<T>> f) {
        PluginPick<T> best = null;
        for (CampaignPlugin p : plugins) {
            PluginPick<T> pick = f.apply(p);
            if (pick != null && (best == null || pick.priority.ordinal() > best.priority.ordinal())) best = pick;
        }
        return best;
    }

    public void addScript(EveryFrameScript script) { scripts.add(script); }
    public List<EveryFrameScript> getScripts() { return scripts; }

    /** Host: reports a battle to every campaign event listener (the sector's and the listener manager's), once each. */
    public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        List<BaseCampaignEventListener> all = new ArrayList<>(listeners);
        for (BaseCampaignEventListener l : listenerManager.getListeners(BaseCampaignEventListener.class)) if (!all.contains(l)) all.add(l);
        for (BaseCampaignEventListener l : all) l.reportBattleOccurred(primaryWinner, battle);
    }

    /** Host: one sector step of amount seconds. The clock moves on; sector scripts, then each location's scripts and entities
     * (orbits, fleet scripts and assignments, memory expiry) run; intel advances; sector and player memory count down.
     * While paused only scripts that run while paused advance. */
    public void advance(float amount) {
        float days = paused ? 0f : clock.convertToDays(amount);
        clock.advanceDays(days);
        runScripts(scripts, amount, paused);
        hyperspace.advance(amount, days, paused);
        for (StarSystemAPI s : new ArrayList<>(starSystems)) s.advance(amount, days, paused);
        if (paused) return;
        intelManager.advance(amount);
        memory.advance(days);
        playerPerson.getMemoryWithoutUpdate().advance(days);
    }

    static void runScripts(List<EveryFrameScript> list, float amount, boolean paused) {
        for (EveryFrameScript s : new ArrayList<>(list)) {
            if (!s.isDone() && (!paused || s.runWhilePaused())) s.advance(amount);
            if (s.isDone()) list.remove(s);
        }
    }
}
