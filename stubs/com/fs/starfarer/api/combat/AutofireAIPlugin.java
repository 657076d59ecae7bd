// Stand-in for the game's weapon autofire AI hook (host API).
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface AutofireAIPlugin {
    void advance(float amount);
    boolean shouldFire();
    void forceOff();
    Vector2f getTarget();
    ShipAPI getTargetShip();
    WeaponAPI getWeapon();
    MissileAPI getTargetMissile();
}
