/*
 * Raises a ship's maneuvering, maximum burn level and a dynamic ground-support modifier before the
 * ship is built, with extra bonuses and a zero-flux boost when the mod is an S-mod. It also
 * removes a fixed set of conflicting hull mods from the variant with a warning. Installation is
 * limited to two hull ids, and the D-hull parent id is checked first. The mod also supplies the
 * numbers shown in its base and S-mod descriptions.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.HashSet;
import java.util.Set;

import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_MinovskyFlightUnit extends BaseHullMod {
    private static final float MANEUVER_BONUS = 40f;
    private static final int BURN_LEVEL_BONUS = 1;
    private static final float GROUND_SUPPORT_BONUS = 150f;

    private static final int SMOD_BURN_LEVEL_BONUS = 1;
    private static final float SMOD_MANEUVER_BONUS = 10f;
    private static final float SMOD_GROUND_SUPPORT_BONUS = 50f;
    private static final float SMOD_ZERO_FLUX_SPEED_BONUS = 10f;
    private static final float SMOD_ZERO_FLUX_TURN_MULT = 2f;

    /**
     * Hull mod ids that are removed from the variant, through MagicLib's warning helper, whenever
     * this mod applies to a variant that also carries them.
     */
    private static final Set<String> UNAPPLICABLE = new HashSet<>();
    static {
        UNAPPLICABLE.add("converted_hangar");
        UNAPPLICABLE.add("pointdefenseai");
        UNAPPLICABLE.add("surveying_equipment");
    }

    /**
     * These ids are matched against the D-parent hull id when it is present, so damaged (D)
     * versions of these hulls also qualify.
     */
    private static final Set<String> ALLOWED_HULL_IDS = new HashSet<String>();
    static {
        ALLOWED_HULL_IDS.add("Moci_Sodon");
        ALLOWED_HULL_IDS.add("Moci_WhiteBase");
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Computed once, because the S-mod flag both raises the burn bonus below and gates the
        // extra block.
        boolean sMod = isSMod(stats);

        stats.getAcceleration().modifyPercent(id, MANEUVER_BONUS);
        stats.getDeceleration().modifyPercent(id, MANEUVER_BONUS);
        stats.getTurnAcceleration().modifyPercent(id, MANEUVER_BONUS);
        stats.getMaxTurnRate().modifyPercent(id, MANEUVER_BONUS);
        // Adds 1 burn level normally, or 1 + 1 = 2 as an S-mod.
        stats.getMaxBurnLevel().modifyFlat(id, BURN_LEVEL_BONUS + (sMod ? SMOD_BURN_LEVEL_BONUS : 0));
        stats.getDynamic().getMod("ground_support").modifyFlat(id, GROUND_SUPPORT_BONUS);

        if (sMod) {
            // Applies a multiplier of 2 to the dynamic stat named for the zero-flux turn-rate
            // boost.
            stats.getDynamic().getStat("zero_flux_boost_turn_rate_bonus_mult").modifyMult(id, SMOD_ZERO_FLUX_TURN_MULT);

            stats.getZeroFluxSpeedBoost().modifyFlat(id, SMOD_ZERO_FLUX_SPEED_BONUS);
            // The S-mod's own id, so its bonuses add to the base ones (+50% maneuver, 200 ground support).
            stats.getAcceleration().modifyPercent(id + "_smod", SMOD_MANEUVER_BONUS);
            stats.getDeceleration().modifyPercent(id + "_smod", SMOD_MANEUVER_BONUS);
            stats.getTurnAcceleration().modifyPercent(id + "_smod", SMOD_MANEUVER_BONUS);
            stats.getMaxTurnRate().modifyPercent(id + "_smod", SMOD_MANEUVER_BONUS);
            stats.getDynamic().getMod("ground_support").modifyFlat(id + "_smod", SMOD_GROUND_SUPPORT_BONUS);
        }

        // Checked on every stat application, and each listed mod found on the variant is removed.
        for (String hullMod : UNAPPLICABLE) {
            if (stats.getVariant().hasHullMod(hullMod)) {
                MagicIncompatibleHullmods.removeHullmodWithWarning(
                    stats.getVariant(),
                    hullMod,
                    spec.getId()
                );
            }
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // These strings are written out by hand rather than built from the constants, so a change
        // to MANEUVER_BONUS, BURN_LEVEL_BONUS or GROUND_SUPPORT_BONUS needs a matching edit here.
        // Indexes past 2 yield null.
        if (index == 0) return "40%";
        if (index == 1) return "1";
        if (index == 2) return "150";
        return null;
    }

    @Override
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Index 1 is a hand-written copy of SMOD_MANEUVER_BONUS and index 2 is a fixed word.
        // Indexes 3 and 4 cast the float constants to int, so 10f gives "+10" and 50f gives "+50".
        if (index == 0) return "+" + SMOD_BURN_LEVEL_BONUS;
        if (index == 1) return "10";
        if (index == 2) return "翻倍";
        if (index == 3) return "+" + ((int)SMOD_ZERO_FLUX_SPEED_BONUS);
        if (index == 4) return "+" + ((int)SMOD_GROUND_SUPPORT_BONUS);
        return null;
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        if (ship == null) return false;
        // The D-parent id is used when it is non-null, and otherwise the hull's own id.
        String hullId = ship.getHullSpec().getDParentHullId();
        if (hullId == null) hullId = ship.getHullSpec().getHullId();
        return ALLOWED_HULL_IDS.contains(hullId);
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // Returns null both for a null ship and for an allowed hull, so a reason is given only for
        // a hull id outside the set. The lookup repeats the one in isApplicableToShip.
        if (ship == null) return null;
        String hullId = ship.getHullSpec().getDParentHullId();
        if (hullId == null) hullId = ship.getHullSpec().getHullId();
        if (!ALLOWED_HULL_IDS.contains(hullId)) {
            return "只能安装在 佐冬-级 或 白色基地-级 舰船上";
        }

        return null;
    }
}
