// Stand-in for the game's hull mod spec (host API): plain class holding id, tags and the effect instance.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.HullModEffect;

import java.util.HashSet;
import java.util.Set;

public class HullModSpecAPI {
    private final String id;
    private final HullModEffect effect;
    private final Set<String> tags = new HashSet<>();

    public HullModSpecAPI(String id, HullModEffect effect) {
        this.id = id;
        this.effect = effect;
        if (effect != null) effect.init(this);
    }

    public String getId() { return id; }
    public HullModEffect getEffect() { return effect; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    public void addTag(String tag) { tags.add(tag); }
}
