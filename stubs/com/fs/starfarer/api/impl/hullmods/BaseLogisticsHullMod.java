// Stand-in for the game's base logistics hull mod (host API): a BaseHullMod with no extras.
package com.fs.starfarer.api.impl.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;

public class BaseLogisticsHullMod extends BaseHullMod {
}
