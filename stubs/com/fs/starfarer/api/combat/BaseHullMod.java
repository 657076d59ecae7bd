// Stand-in: com.fs.starfarer.api.combat.BaseHullMod
package com.fs.starfarer.api.combat;

public abstract class BaseHullMod {
}
