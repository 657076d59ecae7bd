// Stand-in: com.fs.starfarer.api.combat.BeamAPI
package com.fs.starfarer.api.combat;

public class BeamAPI {
}
