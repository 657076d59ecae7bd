// Stand-in for the game's base ship system script (host API): do-nothing defaults.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class BaseShipSystemScript implements ShipSystemStatsScript {
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {}
    public void unapply(MutableShipStatsAPI stats, String id) {}
    public StatusData getStatusData(int index, State state, float effectLevel) { return null; }
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) { return true; }
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) { return null; }
}
