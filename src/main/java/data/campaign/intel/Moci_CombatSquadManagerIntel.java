package data.campaign.intel;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

/**
 * CombatSquad 机师管理 Intel
 */
public class Moci_CombatSquadManagerIntel extends BaseIntelPlugin {

    /**
     * The intel adds itself to the sector's intel manager, without a message to the player.
     */
    public Moci_CombatSquadManagerIntel() {
        // Each new instance registers itself, so creating one is enough to list it in the intel
        // screen.
        Global.getSector().getIntelManager().addIntel(this, true);
    }

    @Override
    public String getName() {
        return "CombatSquad 机师管理";
    }
}
