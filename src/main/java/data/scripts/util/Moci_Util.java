/*
 * Stateless combat helpers: a per-frame random trigger and a radius search over the engine's
 * projectiles and missiles.
 */
package data.scripts.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class Moci_Util {
    // 随机触发：平均每秒约 perSecond 次
    public static boolean timesPerSec(float perSecond, float amount) {
        // The chance per frame is perSecond times the frame time, e.g. 2 per second at 1/60 s
        // gives 1/30 per frame; once that product reaches 1 it fires every frame.
        return Math.random() < perSecond * amount;
    }

    // range 内的所有弹丸与导弹
    public static List<DamagingProjectileAPI> getProjectilesAndMissilesWithinRange(Vector2f location, float range) {
        List<DamagingProjectileAPI> result = new ArrayList<>();
        for (DamagingProjectileAPI proj : Global.getCombatEngine().getProjectiles()) {
            if (MathUtils.getDistance(proj.getLocation(), location) <= range) result.add(proj);
        }
        for (MissileAPI missile : Global.getCombatEngine().getMissiles()) {
            // contains keeps a missile that is also in the projectile list from being added twice;
            // distances are center to center.
            if (!result.contains(missile) && MathUtils.getDistance(missile.getLocation(), location) <= range) result.add(missile);
        }
        return result;
    }
}
