// Stand-in for the game's new-character data (host API): starting ships, cargo and scripts run once the sector exists.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

import java.util.ArrayList;
import java.util.List;

public class CharacterCreationData {
    public final List<String> startingVariants = new ArrayList<>();
    public final List<Script> scripts = new ArrayList<>();
    private final CargoAPI startingCargo = new CargoAPI();

    public void clearAdditionalShips() { startingVariants.clear(); }
    /**
     * The member type is ignored here, while the game uses it to add a ship or a fighter wing.
     */
    public void addStartingFleetMember(String variantId, FleetMemberType type) { startingVariants.add(variantId); }
    public CargoAPI getStartingCargo() { return startingCargo; }
    public void addScript(Script script) { scripts.add(script); }
}
