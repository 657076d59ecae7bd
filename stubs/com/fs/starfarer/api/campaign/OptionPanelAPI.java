// Stand-in for the game's dialog option panel (host API): options by data, with enabled state and tooltips.
package com.fs.starfarer.api.campaign;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OptionPanelAPI {
    private final Map<Object, String> options = new LinkedHashMap<>();
    private final Map<Object, String> tooltips = new HashMap<>();
    private final Set<Object> disabled = new HashSet<>();

    public void addOption(String text, Object data) { options.put(data, text); }
    public void clearOptions() { options.clear(); tooltips.clear(); disabled.clear(); }
    public String getOptionText(Object data) { return options.get(data); }
    /** Works on any data, also one not added (yet): the state is kept. */
    public void setEnabled(Object data, boolean enabled) { if (enabled) disabled.remove(data); else disabled.add(data); }
    public boolean isOptionEnabled(Object data) { return !disabled.contains(data); }
}
