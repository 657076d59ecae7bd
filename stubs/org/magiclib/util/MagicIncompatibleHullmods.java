// Stand-in for the helper library's MagicIncompatibleHullmods: removes the hull mod and notes the warning.
package org.magiclib.util;

import com.fs.starfarer.api.combat.ShipVariantAPI;

import java.util.ArrayList;
import java.util.List;

public class MagicIncompatibleHullmods {
    public record Warning(String sourceId) {}

    /** Every warning noted so far (the host reads or clears it). */
    public static final List<Warning> WARNINGS = new ArrayList<>();

    public static void removeHullmodWithWarning(ShipVariantAPI variant, String hullmodId, String sourceId) {
        variant.removeMod(hullmodId);
        WARNINGS.add(new Warning(sourceId));
    }
}
