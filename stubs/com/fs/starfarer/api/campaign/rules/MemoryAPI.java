// Stand-in: com.fs.starfarer.api.campaign.rules.MemoryAPI
package com.fs.starfarer.api.campaign.rules;

public class MemoryAPI {
}
