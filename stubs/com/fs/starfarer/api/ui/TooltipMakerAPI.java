// Stand-in: com.fs.starfarer.api.ui.TooltipMakerAPI
package com.fs.starfarer.api.ui;

public class TooltipMakerAPI {
}
