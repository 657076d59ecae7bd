// Stand-in for the shader/entity renderer's combat entity manager: keeps the added entities, draws nothing.
package org.boxutil.manager;

import org.boxutil.base.BaseRenderData;

import java.util.ArrayList;
import java.util.List;

public class CombatRenderingManager {
    public static final List<BaseRenderData> ENTITIES = new ArrayList<>();

    public static void addEntity(byte layer, BaseRenderData entity) {
        entity.layer = layer;
        ENTITIES.add(entity);
    }

    /** Host hook: runs every entity's timer and drops the deleted ones. */
    public static void advance(float amount) { ENTITIES.removeIf(e -> e.advance(amount)); }
}
