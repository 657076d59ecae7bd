// Stand-in for the game's projectile/missile spec (host API): behavior JSON, flight and explosion data.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.ProximityExplosionEffect;
import org.json.JSONObject;

public class ProjectileSpecAPI {
    private final String id;
    public JSONObject behaviorJSON = new JSONObject();
    public float fadeTime = 0.2f, collisionRadius = 5f;
    public boolean proximityFuse;
    /** Explosion spawned where the projectile detonates (null: none) and the effect told about it. */
    public DamagingExplosionSpec explosionSpec;
    public ProximityExplosionEffect explosionEffect;

    public ProjectileSpecAPI(String id) { this.id = id; }

    public String getId() { return id; }
    public JSONObject getBehaviorJSON() { return behaviorJSON; }
}
