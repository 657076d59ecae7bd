// Stand-in: com.fs.starfarer.api.campaign.AICoreOfficerPlugin
package com.fs.starfarer.api.campaign;

public interface AICoreOfficerPlugin {
}
