// Stand-in for the game's ship weapon group (host API): its weapons, type and autofire state.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponGroupType;
import java.util.ArrayList;
import java.util.List;

public class WeaponGroupAPI {
    private final List<WeaponAPI> weapons = new ArrayList<>();
    private WeaponGroupType type;
    private boolean autofiring;

    public WeaponGroupAPI(WeaponGroupType type, boolean autofiring) { this.type = type; this.autofiring = autofiring; }

    public List<WeaponAPI> getWeaponsCopy() { return new ArrayList<>(weapons); }
    public void addWeaponAPI(WeaponAPI weapon) { if (!weapons.contains(weapon)) weapons.add(weapon); }
    public void removeWeapon(WeaponAPI weapon) { weapons.remove(weapon); }
    public boolean isAutofiring() { return autofiring; }
    public void toggleOn() { autofiring = true; }
    public void toggleOff() { autofiring = false; }
}
