// Stand-in: com.fs.starfarer.api.impl.campaign.procgen.NebulaEditor
package com.fs.starfarer.api.impl.campaign.procgen;

public class NebulaEditor {
}
