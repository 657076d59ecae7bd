// Stand-in for the game's per-side combat fleet manager (host API): spawns ships into the engine.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.combat.ai.FighterAI;
import com.fs.starfarer.combat.ai.ShipAIWrapper;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class CombatFleetManagerAPI {
    public static class AssignmentInfo {
        private final CombatAssignmentType type;
        private final Object target;

        public AssignmentInfo(CombatAssignmentType type, Object target) { this.type = type; this.target = target; }

        public CombatAssignmentType getType() { return type; }
        public Object getTarget() { return target; }
    }

    private final CombatEngineAPI engine;
    private final int owner;
    private final List<DeployedFleetMemberAPI> deployed = new ArrayList<>();
    private final CombatTaskManagerAPI taskManager = new CombatTaskManagerAPI(), allyTaskManager = new CombatTaskManagerAPI();
    private boolean suppressDeploymentMessages;

    public CombatFleetManagerAPI(CombatEngineAPI engine, int owner) { this.engine = engine; this.owner = owner; }

    /**
     * The flag is stored but nothing reads it; in the game it hides the deployment messages.
     */
    public void setSuppressDeploymentMessages(boolean suppress) { suppressDeploymentMessages = suppress; }
    public CombatTaskManagerAPI getTaskManager(boolean ally) { return ally ? allyTaskManager : taskManager; }
    public DeployedFleetMemberAPI getDeployedFleetMember(ShipAPI ship) {
        for (DeployedFleetMemberAPI d : deployed) if (d.getShip() == ship) return d;
        return null;
    }

    /** Makes a ship from the variant id (a registered or default variant) and deploys it. */
    public ShipAPI spawnShipOrWing(String variantId, Vector2f location, float facing) {
        ShipAPI ship = new ShipAPI(Global.getSettings().getVariant(variantId));
        // as in the game, a spawned ship (not a fighter) gets a fleet member of its own
        return deploy(ship, ship.isFighter() ? null : new FleetMemberAPI(FleetMemberType.SHIP, ship.getVariant()), location, facing);
    }
    /**
     * The initialBurnDur argument is ignored, so the ship appears at the location with no initial
     * burn, unlike the game.
     */
    public ShipAPI spawnFleetMember(FleetMemberAPI member, Vector2f location, float facing, float initialBurnDur) {
        return deploy(new ShipAPI(member.getVariant()), member, location, facing);
    }

    private ShipAPI deploy(ShipAPI ship, FleetMemberAPI member, Vector2f location, float facing) {
        ship.setOwner(owner);
        ship.getLocation().set(location);
        ship.setFacing(facing);
        for (WeaponAPI w : ship.getAllWeapons()) w.hostTurnWithShip();
        if (member != null) { ship.setFleetMember(member); if (member.getCaptain() != null) ship.setCaptain(member.getCaptain()); }
        ship.setShipAI(ship.isFighter() ? new FighterAI(ship) : new ShipAIWrapper(ship, new ShipAIConfig()));
        engine.addEntity(ship);
        // Modules are set at the parent's own location and facing rather than at their slot
        // offsets, as in the game.
        for (ShipAPI m : ship.getChildModulesCopy()) { m.setOwner(owner); m.getLocation().set(location); m.setFacing(facing); for (WeaponAPI w : m.getAllWeapons()) w.hostTurnWithShip(); engine.addEntity(m); }
        deployed.add(new DeployedFleetMemberAPI(ship, member));
        return ship;
    }
}
