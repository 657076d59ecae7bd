// Stand-in: com.fs.starfarer.api.campaign.AICoreAdminPlugin
package com.fs.starfarer.api.campaign;

public interface AICoreAdminPlugin {
}
