// Stand-in: com.fs.starfarer.api.campaign.TextPanelAPI
package com.fs.starfarer.api.campaign;

public class TextPanelAPI {
}
