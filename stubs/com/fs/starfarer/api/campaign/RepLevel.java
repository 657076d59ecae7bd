// Stand-in: com.fs.starfarer.api.campaign.RepLevel
package com.fs.starfarer.api.campaign;

public enum RepLevel {
}
