// Stand-in: com.fs.starfarer.api.combat.MutableShipStatsAPI
package com.fs.starfarer.api.combat;

public class MutableShipStatsAPI {
}
