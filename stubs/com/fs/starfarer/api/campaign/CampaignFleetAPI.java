// Stand-in for the game's campaign fleet (host API): members, cargo, assignments and scripts.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignFleetAPI extends SectorEntityToken {
    private final FleetDataAPI fleetData = new FleetDataAPI(this);
    private final CargoAPI cargo = new CargoAPI();
    private final List<FleetAssignmentDataAPI> assignments = new ArrayList<>();
    private final List<EveryFrameScript> scripts = new ArrayList<>();
    private final Map<String, Integer> dropRandom = new LinkedHashMap<>();
    private final boolean aiMode;
    private Object ai = new Object(); // a plain default AI; null: none
    private String nullAIActionText;

    public CampaignFleetAPI(String factionId, String name, boolean aiMode) {
        super(null, name);
        setFaction(factionId);
        this.aiMode = aiMode;
    }

    public FleetDataAPI getFleetData() { return fleetData; }
    public CargoAPI getCargo() { return cargo; }
    public boolean isEmpty() { return fleetData.getNumMembers() == 0; }
    public void forceSync() { fleetData.setSyncNeeded(); fleetData.syncIfNeeded(); }

    /** The fleet's AI (any object; null: it has none and only follows its orbit). */
    public void setAI(Object ai) { this.ai = ai; }
    public void setNullAIActionText(String text) { nullAIActionText = text; }

    public void addAssignment(FleetAssignment a, SectorEntityToken target, float maxDays, String actionText, Script onCompletion) {
        assignments.add(new FleetAssignmentDataAPI(a, target, maxDays, actionText, onCompletion));
    }
    public void addAssignment(FleetAssignment a, SectorEntityToken target, float maxDays, String actionText) { addAssignment(a, target, maxDays, actionText, null); }
    public FleetAssignmentDataAPI getCurrentAssignment() { return assignments.isEmpty() ? null : assignments.get(0); }

    public void addScript(EveryFrameScript script) { scripts.add(script); }

    /** Extra loot the fleet drops when beaten: drop group id -> value. */
    public void addDropRandom(String group, int value) { dropRandom.merge(group, value, Integer::sum); }

    /** Removes the fleet from its location. */
    public void despawn() {
        // This only takes the fleet out of its location; the game's despawn also notifies the
        // fleet's event listeners.
        if (containingLocation != null) containingLocation.removeEntity(this);
    }

    /** Host: orbit, scripts (finished ones dropped), then (with an AI) the current assignment's clock; a finished one runs its completion script. */
    @Override
    public void advance(float amount, float days) {
        super.advance(amount, days);
        SectorAPI.runScripts(scripts, amount, false);
        FleetAssignmentDataAPI cur = getCurrentAssignment();
        if (cur != null && ai != null && cur.advance(days)) {
            assignments.remove(cur);
            if (cur.getOnCompletion() != null) cur.getOnCompletion().run();
            if (cur.getAssignment() == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN) despawn();
        }
    }
}
