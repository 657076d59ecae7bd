// Stand-in: com.fs.starfarer.api.impl.campaign.DerelictShipEntityPlugin
package com.fs.starfarer.api.impl.campaign;

public class DerelictShipEntityPlugin {
}
