// Stand-in for the game's dynamic stats (host API): stats and bonuses created on first use by id.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

public class DynamicStatsAPI {
    private final Map<String, StatBonus> mods = new HashMap<>();
    private final Map<String, MutableStat> stats = new HashMap<>();

    public StatBonus getMod(String id) { return mods.computeIfAbsent(id, k -> new StatBonus()); }
    public MutableStat getStat(String id) { return stats.computeIfAbsent(id, k -> new MutableStat(1f)); }
    public float getValue(String id) { return getStat(id).getModifiedValue(); }
}
