// Stand-in for the game's hull mod effect (host API): the hooks the host runs for each hull mod on a ship.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.HullModSpecAPI;

public interface HullModEffect {
    void init(HullModSpecAPI spec);
    void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id);
    void applyEffectsAfterShipCreation(ShipAPI ship, String id);
    void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id);
    void advanceInCombat(ShipAPI ship, float amount);
}
