// Stand-in: com.fs.starfarer.api.campaign.CargoAPI
package com.fs.starfarer.api.campaign;

public class CargoAPI {
}
