// Stand-in: com.fs.starfarer.api.combat.MissileRenderDataAPI
package com.fs.starfarer.api.combat;

public class MissileRenderDataAPI {
}
