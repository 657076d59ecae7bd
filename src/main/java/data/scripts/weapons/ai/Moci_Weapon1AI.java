/*
 * Autofire plugin that rescans every frame: advance clears the target, keeps the nearest enemy
 * non-hulk ship within range, and turns the weapon toward it when it is in arc. shouldFire and the
 * target getters only read the state advance left, and forceOff clears the target until the next
 * advance.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * 简单的自动开火AI：射程内最近的敌舰为目标，瞄准它，目标在射界内时开火。
 */
public class Moci_Weapon1AI implements AutofireAIPlugin {
    private final WeaponAPI weapon;
    private ShipAPI target;

    public Moci_Weapon1AI(WeaponAPI weapon) {
        this.weapon = weapon;
    }

    @Override
    public void advance(float amount) {
        target = null;
        float best = Float.MAX_VALUE;
        ShipAPI ship = weapon.getShip();
        for (ShipAPI other : Global.getCombatEngine().getShips()) {
            // Ships with the weapon owner's side are skipped, so allies never become targets.
            if (other.isHulk() || other.getOwner() == ship.getOwner()) continue;
            // Distance is measured to the target's collision edge, so a ship of radius 100 whose
            // center is 550 away counts as 450 against range.
            float dist = MathUtils.getDistance(other.getLocation(), weapon.getLocation()) - other.getCollisionRadius();
            if (dist <= weapon.getRange() && dist < best) {
                best = dist;
                target = other;
            }
        }
        if (inArc()) {
            weapon.setCurrAngle(VectorUtils.getAngle(weapon.getLocation(), target.getLocation()));
        }
    }

    // 目标是否在武器射界内
    private boolean inArc() {
        // A null target is never in arc; the arc is centered on ship facing plus slot angle.
        return target != null && Misc.isInArc(weapon.getShip().getFacing() + weapon.getSlot().getAngle(),
                weapon.getArc(), weapon.getLocation(), target.getLocation());
    }

    @Override
    public boolean shouldFire() {
        return inArc();
    }

    @Override
    public void forceOff() {
        target = null;
    }

    @Override
    public Vector2f getTarget() {
        return target == null ? null : target.getLocation();
    }

    @Override
    public ShipAPI getTargetShip() {
        return target;
    }

    @Override
    public WeaponAPI getWeapon() {
        return weapon;
    }

    @Override
    public MissileAPI getTargetMissile() {
        return null;
    }
}
