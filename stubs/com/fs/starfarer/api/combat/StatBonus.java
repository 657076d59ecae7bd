// Stand-in for the game's stat bonus (host API): flat/percent/mult modifiers by id, applied to a given base.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatBonus {
    protected final Map<String, Float> flat = new LinkedHashMap<>(), percent = new LinkedHashMap<>(), mult = new LinkedHashMap<>();

    public void modifyFlat(String id, float value) { flat.put(id, value); }
    /**
     * This stub drops the description, while the game keeps it with the modifier.
     */
    public void modifyFlat(String id, float value, String desc) { modifyFlat(id, value); }
    public void modifyPercent(String id, float value) { percent.put(id, value); }
    public void modifyMult(String id, float value) { mult.put(id, value); }
    public void modifyMult(String id, float value, String desc) { modifyMult(id, value); }
    public void unmodify(String id) { flat.remove(id); percent.remove(id); mult.remove(id); }
    public void unmodifyFlat(String id) { flat.remove(id); }
    public void unmodifyMult(String id) { mult.remove(id); }

    public float getFlatBonus() { float s = 0; for (float v : flat.values()) s += v; return s; }
    public float getPercentMod() { float s = 0; for (float v : percent.values()) s += v; return s; }
    public float computeMultMod() { float m = 1; for (float v : mult.values()) m *= v; return m; }
    public float computeEffective(float base) { return (base + getFlatBonus()) * (1f + getPercentMod() / 100f) * computeMultMod(); }

    /** Copies every modifier of the other stat onto this one (same ids replace). */
    public void applyMods(StatBonus other) { flat.putAll(other.flat); percent.putAll(other.percent); mult.putAll(other.mult); }
}
