// Stand-in for the game's ship-wide AI flags (host API): flags with timeouts and custom values.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags { DRONE_MOTHERSHIP, TARGET_FOR_SHIP_SYSTEM, MANEUVER_TARGET, HAS_INCOMING_DAMAGE, BACKING_OFF }

    private final Map<AIFlags, float[]> timeouts = new EnumMap<>(AIFlags.class);
    private final Map<AIFlags, Object> custom = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag, float duration) { timeouts.put(flag, new float[]{duration}); }
    public void setFlag(AIFlags flag, float duration, Object data) { setFlag(flag, duration); custom.put(flag, data); }
    public boolean hasFlag(AIFlags flag) { return timeouts.containsKey(flag); }
    public Object getCustom(AIFlags flag) { return custom.get(flag); }

    /** Host hook: counts the flags' timeouts down. */
    public void advance(float amount) {
        timeouts.entrySet().removeIf(e -> { e.getValue()[0] -= amount; boolean gone = e.getValue()[0] <= 0; if (gone) custom.remove(e.getKey()); return gone; });
    }
}
