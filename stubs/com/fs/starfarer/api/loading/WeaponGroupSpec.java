// Stand-in for the game's weapon group spec in a variant (host API): type, slot ids, autofire default.
package com.fs.starfarer.api.loading;

import java.util.ArrayList;
import java.util.List;

public class WeaponGroupSpec {
    private WeaponGroupType type;
    private final List<String> slots = new ArrayList<>();
    private boolean autofireOnByDefault;

    public WeaponGroupSpec() { this(WeaponGroupType.LINKED); }
    public WeaponGroupSpec(WeaponGroupType type) { this.type = type; }

    public WeaponGroupType getType() { return type; }
    public List<String> getSlots() { return slots; }
    public void addSlot(String slotId) { slots.add(slotId); }
    public boolean isAutofireOnByDefault() { return autofireOnByDefault; }
    public void setAutofireOnByDefault(boolean autofireOnByDefault) { this.autofireOnByDefault = autofireOnByDefault; }
}
