// Stand-in for the game's memory (host API): key/value store whose timed keys expire as days pass.
package com.fs.starfarer.api.campaign.rules;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryAPI {
    private final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Float> expire = new HashMap<>();

    public void set(String key, Object value) { data.put(key, value); expire.remove(key); }
    /** Expires after the given days of sector time (0: at the next advance). */
    public void set(String key, Object value, float days) { data.put(key, value); expire.put(key, days); }
    public boolean contains(String key) { return data.containsKey(key); }
    public Object get(String key) { return data.get(key); }
    public boolean getBoolean(String key) { return Boolean.TRUE.equals(data.get(key)); }
    public float getFloat(String key) { Object v = data.get(key); return v instanceof Number n ? n.floatValue() : 0f; }

    /** Host: counts the timed keys down and drops the ones that ran out. */
    public void advance(float days) {
        for (Iterator<Map.Entry<String, Float>> it = expire.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Float> e = it.next();
            e.setValue(e.getValue() - days);
            if (e.getValue() <= 0f && days > 0f) { data.remove(e.getKey()); it.remove(); }
        }
    }
}
