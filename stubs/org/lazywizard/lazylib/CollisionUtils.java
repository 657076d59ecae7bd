// Stand-in for the math helper library's CollisionUtils: bounds are the entity's collision circle.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class CollisionUtils {
    /** World point on the entity's collision circle nearest to point (toward its facing if point is the centre). */
    public static Vector2f getNearestPointOnBounds(Vector2f point, CombatEntityAPI entity) {
        Vector2f c = entity.getLocation();
        float angle = point.x == c.x && point.y == c.y ? entity.getFacing() : VectorUtils.getAngle(c, point);
        // Circle only; LazyLib uses the entity's exact bounds where it has them.
        return MathUtils.getPointOnCircumference(c, entity.getCollisionRadius(), angle);
    }
}
