// Stand-in for the game's character stats (host API): level and skill levels.
package com.fs.starfarer.api.characters;

import java.util.HashMap;
import java.util.Map;

public class MutableCharacterStatsAPI {
    public final Map<String, Float> skills = new HashMap<>();
    private int level = 1;

    public void setSkillLevel(String skillId, float level) {
        if (level <= 0) skills.remove(skillId);
        else skills.put(skillId, level);
    }

    public boolean hasSkill(String skillId) { return skills.containsKey(skillId); }
    public void setLevel(int level) { this.level = level; }
    /**
     * Does nothing in this stub, while the game holds back stat refreshes while this is set.
     */
    public void setSkipRefresh(boolean skip) {}
}
