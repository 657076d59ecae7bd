// Stand-in for the game's beam (host API): from/to, target, its own damage object, damage-this-frame.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class BeamAPI {
    private final WeaponAPI weapon;
    private final Vector2f from = new Vector2f(), to = new Vector2f();
    private final DamageAPI damage;
    private CombatEntityAPI damageTarget;
    private boolean didDamageThisFrame;
    private float width = 10f, brightness;
    private Color fringeColor = Color.CYAN, coreColor = Color.WHITE;

    public BeamAPI(WeaponAPI weapon) {
        this.weapon = weapon;
        damage = new DamageAPI(weapon.getSpec().damage, weapon.getSpec().damageType);
        if (weapon.getSpec() instanceof BeamWeaponSpecAPI b) { width = b.width; fringeColor = b.fringeColor; coreColor = b.coreColor; }
    }

    public WeaponAPI getWeapon() { return weapon; }
    public ShipAPI getSource() { return weapon.getShip(); }
    public Vector2f getFrom() { return from; }
    public Vector2f getTo() { return to; }
    public DamageAPI getDamage() { return damage; }
    public CombatEntityAPI getDamageTarget() { return damageTarget; }
    public boolean didDamageThisFrame() { return didDamageThisFrame; }
    public float getWidth() { return width; }
    public float getBrightness() { return brightness; }
    public Color getFringeColor() { return fringeColor; }
    public Color getCoreColor() { return coreColor; }

    /**
     * Host hook: places the beam from the weapon's first fire point along its angle, stops it at the
     * first ship of another side in the way (its collision circle) and deals damage per second times amount.
     */
    public void hostAdvance(float amount, CombatEngineAPI engine) {
        brightness = weapon.getChargeLevel();
        from.set(weapon.getFirePoint(0));
        double r = Math.toRadians(weapon.getCurrAngle());
        float dx = (float) Math.cos(r), dy = (float) Math.sin(r), len = weapon.getRange();
        damageTarget = null;
        didDamageThisFrame = false;
        // Only ships are tested here, each as its collision circle, while game beams also stop at
        // asteroids and meet a ship at its bounds or shield rather than at that circle.
        for (ShipAPI s : engine.getShips()) {
            if (s == weapon.getShip() || s.getOwner() == weapon.getShip().getOwner() || !engine.isEntityInPlay(s)) continue;
            float px = s.getLocation().x - from.x, py = s.getLocation().y - from.y;
            float along = px * dx + py * dy, cr = s.getCollisionRadius();
            float perp2 = px * px + py * py - along * along;
            if (along < 0 || perp2 > cr * cr) continue;
            float hit = Math.max(0f, along - (float) Math.sqrt(cr * cr - perp2));
            if (hit < len) { len = hit; damageTarget = s; }
        }
        to.set(from.x + dx * len, from.y + dy * len);
        if (damageTarget instanceof ShipAPI s && brightness >= 1f && amount > 0f) {
            DamageAPI d = new DamageAPI(damage.getDamage() * amount, damage.getType());
            s.hostApplyDamage(this, new Vector2f(to), d, false);
            didDamageThisFrame = true;
        }
    }
}
