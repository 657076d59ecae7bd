// Stand-in: com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod
package com.fs.starfarer.api.impl.hullmods;

public abstract class BaseLogisticsHullMod {
}
