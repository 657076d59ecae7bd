// Stand-in: com.fs.starfarer.api.campaign.FactionAPI
package com.fs.starfarer.api.campaign;

public class FactionAPI {
}
