// Stand-in: com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin
package com.fs.starfarer.api.impl.campaign.intel;

public abstract class BaseIntelPlugin {
}
