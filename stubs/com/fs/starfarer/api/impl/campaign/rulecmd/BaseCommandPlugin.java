// Stand-in: com.fs.starfarer.api.impl.campaign.rulecmd.BaseCommandPlugin
package com.fs.starfarer.api.impl.campaign.rulecmd;

public abstract class BaseCommandPlugin {
}
