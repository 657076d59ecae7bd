// Stand-in: com.fs.starfarer.api.impl.campaign.procgen.themes.BaseThemeGenerator
package com.fs.starfarer.api.impl.campaign.procgen.themes;

public class BaseThemeGenerator {
}
