// Stand-in: com.fs.starfarer.api.campaign.SectorEntityToken
package com.fs.starfarer.api.campaign;

public class SectorEntityToken {
}
