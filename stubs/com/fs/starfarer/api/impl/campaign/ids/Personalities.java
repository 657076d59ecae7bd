// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Personalities
package com.fs.starfarer.api.impl.campaign.ids;

public class Personalities {
}
