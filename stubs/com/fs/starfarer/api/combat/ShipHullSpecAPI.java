// Stand-in for the game's hull spec (host API): plain class holding the hull's data; the host sets the fields.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShipHullSpecAPI {
    private final String hullId;
    public String hullName, dParentHullId, manufacturer = "";
    public ShipAPI.HullSize hullSize = ShipAPI.HullSize.FRIGATE;
    public float hitpoints = 1000f, armorRating = 100f, fluxCapacity = 1000f, fluxDissipation = 100f;
    public float maxSpeed = 100f, acceleration = 100f, deceleration = 100f, maxTurnRate = 30f, turnAcceleration = 30f;
    public float collisionRadius = 50f, mass = 100f, suppliesToRecover = 5f, suppliesPerMonth = 5f, fleetPoints = 5f;
    /** Logistics figures that fleet members of this hull start with. */
    public float minCrew, cargoCapacity, fuelCapacity, fuelUse;
    public ShieldAPI.ShieldType shieldType = ShieldAPI.ShieldType.NONE;
    public float shieldArc = 0f, shieldRadius = 50f, shieldUpkeep = 0f, shieldEfficiency = 1f;
    public final List<EngineSlotAPI> engineSlots = new ArrayList<>();
    public final List<WeaponSlotAPI> weaponSlots = new ArrayList<>();
    public final Set<String> builtInMods = new LinkedHashSet<>(), tags = new LinkedHashSet<>();

    public ShipHullSpecAPI(String hullId) { this.hullId = hullId; this.hullName = hullId; }

    public String getHullId() { return hullId; }
    public String getHullName() { return hullName; }
    public String getDParentHullId() { return dParentHullId; }
    public ShipAPI.HullSize getHullSize() { return hullSize; }
    public String getManufacturer() { return manufacturer; }
    public float getSuppliesToRecover() { return suppliesToRecover; }
    public List<WeaponSlotAPI> getAllWeaponSlotsCopy() { return new ArrayList<>(weaponSlots); }
    public WeaponSlotAPI getWeaponSlotAPI(String slotId) {
        for (WeaponSlotAPI s : weaponSlots) if (s.getId().equals(slotId)) return s;
        return null;
    }
    public boolean hasTag(String tag) { return tags.contains(tag); }
}
