// Stand-in for the game's fleet roster (host API): members, flagship, sync flag, battle snapshot.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

public class FleetDataAPI {
    private final CampaignFleetAPI fleet;
    private final List<FleetMemberAPI> members = new ArrayList<>();
    private List<FleetMemberAPI> snapshot = new ArrayList<>();
    private FleetMemberAPI flagship;
    private boolean syncNeeded;

    public FleetDataAPI(CampaignFleetAPI fleet) { this.fleet = fleet; }

    public CampaignFleetAPI getFleet() { return fleet; }
    public List<FleetMemberAPI> getMembersListCopy() { return new ArrayList<>(members); }
    public int getNumMembers() { return members.size(); }

    public void addFleetMember(FleetMemberAPI m) {
        if (members.contains(m)) return;
        members.add(m);
        m.setFleetData(this);
        syncNeeded = true;
    }
    public void removeFleetMember(FleetMemberAPI m) {
        if (!members.remove(m)) return;
        if (m.getFleetData() == this) m.setFleetData(null);
        if (flagship == m) { flagship = null; m.setFlagship(false); }
        syncNeeded = true;
    }

    public FleetMemberAPI getFlagship() { return flagship; }
    public void setFlagship(FleetMemberAPI m) {
        for (FleetMemberAPI o : members) if (o != m) o.setFlagship(false);
        flagship = m;
        if (m != null) m.setFlagship(true);
    }
    /** Makes the first member the flagship when there is none. */
    public void ensureHasFlagship() { if ((flagship == null || !members.contains(flagship)) && !members.isEmpty()) setFlagship(members.get(0)); }

    public void setSyncNeeded() { syncNeeded = true; }
    public void syncIfNeeded() { if (syncNeeded) { ensureHasFlagship(); syncNeeded = false; } }

    /** Host: remembers the members (done when a battle starts). */
    public void takeSnapshot() { snapshot = new ArrayList<>(members); }
    public List<FleetMemberAPI> getSnapshot() { return snapshot; }
}
