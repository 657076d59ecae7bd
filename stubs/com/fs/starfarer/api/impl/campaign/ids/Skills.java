// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Skills
package com.fs.starfarer.api.impl.campaign.ids;

public class Skills {
}
