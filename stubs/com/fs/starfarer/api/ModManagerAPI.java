// Stand-in for the game's mod manager (host API): answers for the mods the host loaded.
package com.fs.starfarer.api;

import java.util.HashSet;
import java.util.Set;

public class ModManagerAPI {
    public final Set<String> enabled = new HashSet<>();

    public boolean isModEnabled(String modId) { return enabled.contains(modId); }
}
