// Stand-in: com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator
package com.fs.starfarer.api.impl.campaign.procgen;

public class StarSystemGenerator {
}
