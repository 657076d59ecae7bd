// Stand-in for the math helper library's CombatUtils: range queries over the combat engine's lists.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class CombatUtils {
    /** True when the entity's collision circle reaches within range of loc. */
    private static boolean inRange(CombatEntityAPI e, Vector2f loc, float range) {
        return MathUtils.getDistance(e.getLocation(), loc) - e.getCollisionRadius() <= range;
    }

    private static <T extends CombatEntityAPI> List<T> within(List<? extends CombatEntityAPI> all, Class<T> type, Vector2f loc, float range, boolean noMissiles) {
        List<T> out = new ArrayList<>();
        for (CombatEntityAPI e : all) {
            if (type.isInstance(e) && !(noMissiles && e instanceof MissileAPI) && inRange(e, loc, range)) out.add(type.cast(e));
        }
        return out;
    }

    public static List<ShipAPI> getShipsWithinRange(Vector2f loc, float range) {
        return within(Global.getCombatEngine().getShips(), ShipAPI.class, loc, range, false);
    }

    public static List<MissileAPI> getMissilesWithinRange(Vector2f loc, float range) {
        return within(Global.getCombatEngine().getMissiles(), MissileAPI.class, loc, range, false);
    }

    /** Projectiles other than missiles. */
    public static List<DamagingProjectileAPI> getProjectilesWithinRange(Vector2f loc, float range) {
        return within(Global.getCombatEngine().getProjectiles(), DamagingProjectileAPI.class, loc, range, true);
    }

    public static List<CombatEntityAPI> getAsteroidsWithinRange(Vector2f loc, float range) {
        return within(Global.getCombatEngine().getAsteroids(), CombatEntityAPI.class, loc, range, false);
    }
}
