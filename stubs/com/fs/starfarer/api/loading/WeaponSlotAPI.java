// Stand-in for the game's weapon slot on a hull (host API): id, location relative to the ship, angle, arc.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSlotAPI {
    private final String id;
    private final Vector2f location;
    private float angle, arc;
    public WeaponType weaponType = WeaponType.UNIVERSAL;
    public boolean hardpoint, hidden, decorative;

    public WeaponSlotAPI(String id, Vector2f location, float angle, float arc) {
        this.id = id; this.location = new Vector2f(location); this.angle = angle; this.arc = arc;
    }

    public String getId() { return id; }
    /** Location in ship coordinates (x forward along the facing, y to the left). */
    public Vector2f getLocation() { return location; }
    public float getAngle() { return angle; }
    public float getArc() { return arc; }
    public WeaponType getWeaponType() { return weaponType; }
    public boolean isHardpoint() { return hardpoint; }
    public boolean isHidden() { return hidden; }
    public boolean isDecorative() { return decorative; }

    public Vector2f computePosition(ShipAPI ship) { return rotate(location, ship.getFacing(), ship.getLocation()); }
    public float computeMidArcAngle(ShipAPI ship) { return ship.getFacing() + angle; }

    /** dest = base + v rotated by angle degrees. */
    public static Vector2f rotate(Vector2f v, float angle, Vector2f base) {
        double r = Math.toRadians(angle);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        return new Vector2f(base.x + v.x * c - v.y * s, base.y + v.x * s + v.y * c);
    }
}
