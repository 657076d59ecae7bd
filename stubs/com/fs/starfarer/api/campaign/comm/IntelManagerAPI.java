// Stand-in for the game's intel manager (host API): the intel items the player has, advanced by the sector.
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

import java.util.ArrayList;
import java.util.List;

public class IntelManagerAPI {
    private final List<BaseIntelPlugin> intel = new ArrayList<>();

    public void addIntel(BaseIntelPlugin plugin) { if (!intel.contains(plugin)) intel.add(plugin); }
    /**
     * forceNoMessage is ignored here, while the game uses it to skip the new-intel notification.
     */
    public void addIntel(BaseIntelPlugin plugin, boolean forceNoMessage) { addIntel(plugin); }
    public boolean hasIntelOfClass(Class<?> c) { return getFirstIntel(c) != null; }
    public BaseIntelPlugin getFirstIntel(Class<?> c) {
        for (BaseIntelPlugin p : intel) if (c.isInstance(p)) return p;
        return null;
    }
    public List<BaseIntelPlugin> getIntel() { return new ArrayList<>(intel); }

    /** Host: advances each intel item; drops finished ones. */
    public void advance(float amount) {
        for (BaseIntelPlugin p : new ArrayList<>(intel)) {
            p.advance(amount);
            if (p.isDone()) intel.remove(p);
        }
    }
}
