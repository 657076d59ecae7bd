// Stand-in: com.fs.starfarer.api.impl.campaign.BaseAICoreOfficerPluginImpl
package com.fs.starfarer.api.impl.campaign;

public abstract class BaseAICoreOfficerPluginImpl {
}
