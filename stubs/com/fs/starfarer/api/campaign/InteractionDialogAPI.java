// Stand-in: com.fs.starfarer.api.campaign.InteractionDialogAPI
package com.fs.starfarer.api.campaign;

public class InteractionDialogAPI {
}
