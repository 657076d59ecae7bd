// Stand-in for the game's beam weapon spec (host API): a weapon spec with beam timings and colours.
package com.fs.starfarer.api.loading;

import java.awt.Color;

public class BeamWeaponSpecAPI extends WeaponSpecAPI {
    public float beamChargeupTime = 0.2f, beamChargedownTime = 0.2f, width = 10f;
    public Color fringeColor = Color.CYAN, coreColor = Color.WHITE;

    public BeamWeaponSpecAPI(String id) {
        super(id);
        type = com.fs.starfarer.api.combat.WeaponAPI.WeaponType.ENERGY;
        damageType = com.fs.starfarer.api.combat.DamageType.ENERGY;
        cooldown = 0f;
    }

    public float getBeamChargeupTime() { return beamChargeupTime; }
}
