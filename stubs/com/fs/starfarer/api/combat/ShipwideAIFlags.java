// Stand-in: com.fs.starfarer.api.combat.ShipwideAIFlags
package com.fs.starfarer.api.combat;

public class ShipwideAIFlags {
}
