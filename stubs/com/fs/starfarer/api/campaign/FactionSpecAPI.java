// Stand-in: com.fs.starfarer.api.campaign.FactionSpecAPI
package com.fs.starfarer.api.campaign;

public class FactionSpecAPI {
}
