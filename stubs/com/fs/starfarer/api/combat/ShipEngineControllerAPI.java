// Stand-in for the game's ship engine controller (host API): engines, per-frame thrust flags, flame extension, flame-out.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShipEngineControllerAPI {
    public static class ShipEngineAPI {
        private final ShipAPI ship;
        private final EngineSlotAPI slot;
        private boolean disabled;

        public ShipEngineAPI(ShipAPI ship, EngineSlotAPI slot) { this.ship = ship; this.slot = slot; }
        public EngineSlotAPI getEngineSlot() { return slot; }
        public Vector2f getLocation() { return slot.computePosition(ship.getLocation(), ship.getFacing()); }
        public Color getEngineColor() { return slot.getColor(); }
        public Color getContrailColor() { return slot.getColor(); }
        /** This engine's share of the ship's thrust (by nozzle width). */
        public float getContribution() {
            float total = 0;
            for (ShipEngineAPI e : ship.getEngineController().getShipEngines()) total += e.slot.getWidth();
            return total > 0 ? slot.getWidth() / total : 1f;
        }
        public boolean isDisabled() { return disabled; }
        public void disable() { disabled = true; }
    }

    private final List<ShipEngineAPI> engines = new ArrayList<>();
    boolean accelerating, acceleratingBackwards, decelerating, turningLeft, turningRight, strafingLeft, strafingRight;
    private final Map<Object, float[]> flameExtensions = new HashMap<>();
    private final Map<EngineSlotAPI, Float> flameLevels = new HashMap<>();
    private float flameoutTimer = -1f;

    public ShipEngineControllerAPI(ShipAPI ship, List<EngineSlotAPI> slots) { for (EngineSlotAPI s : slots) engines.add(new ShipEngineAPI(ship, s)); }

    public List<ShipEngineAPI> getShipEngines() { return engines; }
    public boolean isAccelerating() { return accelerating; }
    public boolean isAcceleratingBackwards() { return acceleratingBackwards; }
    public boolean isDecelerating() { return decelerating; }
    public boolean isTurningLeft() { return turningLeft; }
    public boolean isTurningRight() { return turningRight; }
    public boolean isStrafingLeft() { return strafingLeft; }
    public boolean isStrafingRight() { return strafingRight; }

    /** Lengthens the flames for this frame (fractions per key; cleared each frame). */
    public void extendFlame(Object key, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction) {
        // The fractions are only stored and cleared each frame; nothing in this stub reads them,
        // so no flame gets longer. In the game they lengthen the drawn engine flames for that
        // frame.
        flameExtensions.put(key, new float[]{extendLengthFraction, extendWidthFraction, extendGlowFraction});
    }
    public void setFlameLevel(EngineSlotAPI slot, float level) { flameLevels.put(slot, level); }
    /** The level set for the slot; else from this frame's thrust: 1 accelerating, 0.5 any other move, 0.25 idle, 0 flamed out. */
    public float getFlameLevel(EngineSlotAPI slot) {
        if (flameLevels.containsKey(slot)) return flameLevels.get(slot);
        if (isFlamedOut()) return 0f;
        if (accelerating) return 1f;
        return acceleratingBackwards || decelerating || strafingLeft || strafingRight || turningLeft || turningRight ? 0.5f : 0.25f;
    }

    public void forceFlameout() { if (flameoutTimer < 0 && !isFlamedOut()) flameoutTimer = 1f; }
    public boolean isFlamingOut() { return flameoutTimer >= 0; }
    public boolean isFlamedOut() {
        if (engines.isEmpty()) return false;
        for (ShipEngineAPI e : engines) if (!e.isDisabled()) return false;
        return true;
    }

    /** Host hook (start of the ship's frame): runs the flame-out and clears last frame's flags and flame extensions. */
    public void hostAdvance(float amount) {
        if (flameoutTimer >= 0 && (flameoutTimer -= amount) < 0) for (ShipEngineAPI e : engines) e.disable();
        accelerating = acceleratingBackwards = decelerating = turningLeft = turningRight = strafingLeft = strafingRight = false;
        flameExtensions.clear();
    }
}
