// Stand-in for the game's ship recovery special (host API): the data of a recoverable ship.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special;

public class ShipRecoverySpecial {
    public enum ShipCondition { PRISTINE, GOOD, AVERAGE, BATTERED, WRECKED }

    public static class PerShipData {
        public String variantId;
        public ShipCondition condition;

        public PerShipData(String variantId, ShipCondition condition) { this.variantId = variantId; this.condition = condition; }
    }
}
