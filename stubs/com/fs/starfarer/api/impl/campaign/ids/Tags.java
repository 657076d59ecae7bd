// Stand-in: com.fs.starfarer.api.impl.campaign.ids.Tags
package com.fs.starfarer.api.impl.campaign.ids;

public class Tags {
}
