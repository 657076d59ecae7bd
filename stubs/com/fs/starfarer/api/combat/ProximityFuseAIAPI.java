// Stand-in: com.fs.starfarer.api.combat.ProximityFuseAIAPI
package com.fs.starfarer.api.combat;

public class ProximityFuseAIAPI {
}
