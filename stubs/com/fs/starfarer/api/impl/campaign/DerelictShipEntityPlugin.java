// Stand-in for the game's derelict ship entity plugin (host API): the derelict's ship data.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial;

public class DerelictShipEntityPlugin {
    public static class DerelictShipData {
        public ShipRecoverySpecial.PerShipData ship;
        public boolean canHaveExtraCargo;

        public DerelictShipData(ShipRecoverySpecial.PerShipData ship, boolean canHaveExtraCargo) {
            this.ship = ship; this.canHaveExtraCargo = canHaveExtraCargo;
        }
    }
}
