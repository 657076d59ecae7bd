// Stand-in: com.fs.starfarer.api.campaign.BattleAPI
package com.fs.starfarer.api.campaign;

public class BattleAPI {
}
