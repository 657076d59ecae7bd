// Stand-in for the game's person (host API): plain state of an officer, AI core or administrator.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

public class PersonAPI {
    private String id = Misc.genUID();
    private FullName name = new FullName("", "", FullName.Gender.ANY);
    private String factionId, aiCoreId, personality, rankId, postId, portraitSprite;
    private final MutableCharacterStatsAPI stats = new MutableCharacterStatsAPI();
    private final MemoryAPI memory = new MemoryAPI();
    /**
     * Nothing in this stub sets the flag, so isDefault() always returns false here.
     */
    private boolean isDefault;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public FullName getName() { return name; }
    public void setName(FullName name) { this.name = name; }
    public FactionAPI getFaction() { return factionId == null || Global.getSector() == null ? null : Global.getSector().getFaction(factionId); }
    public void setFaction(String factionId) { this.factionId = factionId; }
    public String getAICoreId() { return aiCoreId; }
    public void setAICoreId(String aiCoreId) { this.aiCoreId = aiCoreId; }
    public void setPersonality(String personality) { this.personality = personality; }
    public void setRankId(String rankId) { this.rankId = rankId; }
    public void setPostId(String postId) { this.postId = postId; }
    public void setPortraitSprite(String sprite) { portraitSprite = sprite; }
    public MutableCharacterStatsAPI getStats() { return stats; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    /** True for the placeholder captain of a ship without an officer (set by the host). */
    public boolean isDefault() { return isDefault; }
}
