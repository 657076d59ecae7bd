// Stand-in for the game's EMP arc entity (host API): the arc's end points and colours; nothing is drawn.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public class EmpArcEntityAPI extends CombatEntityAPI {
    public final Vector2f targetLocation;
    public final float thickness;
    public final Color fringeColor, coreColor;

    public EmpArcEntityAPI(Vector2f from, Vector2f to, float thickness, Color fringe, Color core) {
        getLocation().set(from);
        targetLocation = new Vector2f(to);
        this.thickness = thickness; fringeColor = fringe; coreColor = core;
    }
}
