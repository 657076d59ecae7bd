// Stand-in: com.fs.starfarer.api.campaign.StarSystemAPI
package com.fs.starfarer.api.campaign;

public class StarSystemAPI {
}
