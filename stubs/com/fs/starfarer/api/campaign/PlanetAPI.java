// Stand-in: com.fs.starfarer.api.campaign.PlanetAPI
package com.fs.starfarer.api.campaign;

public class PlanetAPI {
}
