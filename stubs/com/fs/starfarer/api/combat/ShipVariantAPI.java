// Stand-in for the game's ship variant (host API): plain class holding hull mods, fitted weapons, groups and wings.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponGroupSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShipVariantAPI implements Cloneable {
    private String hullVariantId;
    private final ShipHullSpecAPI hull;
    private LinkedHashSet<String> hullMods = new LinkedHashSet<>(), permaMods = new LinkedHashSet<>(),
            sMods = new LinkedHashSet<>(), sModdedBuiltIns = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
    private LinkedHashMap<String, String> weapons = new LinkedHashMap<>();
    private ArrayList<WeaponGroupSpec> weaponGroups = new ArrayList<>();
    private ArrayList<String> wings = new ArrayList<>();
    /** Station modules: slot id -> module variant id (the host makes them with the ship). */
    private LinkedHashMap<String, String> stationModules = new LinkedHashMap<>();

    public ShipVariantAPI(String variantId, ShipHullSpecAPI hull) {
        this.hullVariantId = variantId;
        this.hull = hull;
        hullMods.addAll(hull.builtInMods);
    }

    public String getHullVariantId() { return hullVariantId; }
    public void setHullVariantId(String id) { hullVariantId = id; }
    public ShipHullSpecAPI getHullSpec() { return hull; }
    /**
     * This stub drops the source it is given, unlike the game's variant, which records where it
     * came from.
     */
    public void setSource(VariantSource source) {}

    /** Every hull mod on the variant (normal, permanent, built-in), in order. */
    public Collection<String> getHullMods() { return new LinkedHashSet<>(hullMods); }
    public boolean hasHullMod(String id) { return hullMods.contains(id); }
    public void addMod(String id) { hullMods.add(id); }
    public void removeMod(String id) { hullMods.remove(id); permaMods.remove(id); sMods.remove(id); }
    public void addPermaMod(String id) { permaMods.add(id); hullMods.add(id); }
    public void addPermaMod(String id, boolean isSMod) { addPermaMod(id); if (isSMod) sMods.add(id); }
    public void removePermaMod(String id) { permaMods.remove(id); sMods.remove(id); if (!hull.builtInMods.contains(id)) hullMods.remove(id); }
    public Set<String> getPermaMods() { return permaMods; }
    public Set<String> getSMods() { return sMods; }
    public Set<String> getSModdedBuiltIns() { return sModdedBuiltIns; }

    public void addWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); }
    public String getWeaponId(String slotId) { return weapons.get(slotId); }
    public List<String> getFittedWeaponSlots() { return new ArrayList<>(weapons.keySet()); }
    public void addWeaponGroup(WeaponGroupSpec group) { weaponGroups.add(group); }
    public List<WeaponGroupSpec> getWeaponGroups() { return weaponGroups; }
    public Map<String, String> getStationModules() { return stationModules; }

    public void addTag(String tag) { tags.add(tag); }
    public boolean hasTag(String tag) { return tags.contains(tag); }

    /** Deep copy of the lists and sets; the hull spec is shared. */
    @SuppressWarnings("unchecked")
    public ShipVariantAPI clone() {
        try {
            ShipVariantAPI v = (ShipVariantAPI) super.clone();
            v.hullMods = (LinkedHashSet<String>) hullMods.clone(); v.permaMods = (LinkedHashSet<String>) permaMods.clone();
            v.sMods = (LinkedHashSet<String>) sMods.clone(); v.sModdedBuiltIns = (LinkedHashSet<String>) sModdedBuiltIns.clone();
            v.tags = (LinkedHashSet<String>) tags.clone(); v.weapons = (LinkedHashMap<String, String>) weapons.clone();
            v.stationModules = (LinkedHashMap<String, String>) stationModules.clone();
            v.weaponGroups = new ArrayList<>(weaponGroups); v.wings = new ArrayList<>(wings);
            return v;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
