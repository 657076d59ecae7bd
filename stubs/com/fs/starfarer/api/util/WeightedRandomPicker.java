// Stand-in for the game's weighted random picker (host API): real weighted random choice.
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomPicker<T> {
    private final List<T> items = new ArrayList<>();
    private final List<Float> weights = new ArrayList<>();
    private final Random random;

    public WeightedRandomPicker() { this(null); }
    public WeightedRandomPicker(Random random) { this.random = random; }

    public void add(T item) { add(item, 1f); }
    public void add(T item, float weight) {
        items.add(item);
        weights.add(weight);
    }

    public boolean isEmpty() { return items.isEmpty(); }

    public void clear() {
        items.clear();
        weights.clear();
    }

    private int pickIndex() {
        float total = 0f;
        for (float w : weights) total += w;
        if (items.isEmpty() || total <= 0f) return -1;
        float r = (random != null ? random : Misc.random).nextFloat() * total;
        for (int i = 0; i < items.size(); i++) {
            r -= weights.get(i);
            if (r < 0f) return i;
        }
        return items.size() - 1;
    }

    public T pick() {
        int i = pickIndex();
        return i < 0 ? null : items.get(i);
    }
}
