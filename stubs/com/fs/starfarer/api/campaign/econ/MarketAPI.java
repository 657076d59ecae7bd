// Stand-in for the game's market (host API): stats, accessibility, upkeep, submarkets (a storage one from the start).
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.MarketSkillEffect;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

public class MarketAPI {
    private SectorEntityToken primaryEntity;
    private final MarketStatsAPI stats = new MarketStatsAPI();
    private final StatBonus accessibilityMod = new StatBonus();
    private final MutableStat upkeepMult = new MutableStat(1f);
    private final Map<String, SubmarketAPI> submarkets = new LinkedHashMap<>();
    private PersonAPI admin;
    private final List<MarketSkillEffect> adminEffects = new ArrayList<>();

    /**
     * The id argument is dropped, so this stub market keeps no id of its own, unlike a game
     * market, which keeps the id it was created with.
     */
    public MarketAPI(String id) { addSubmarket("storage"); }

    public void setPrimaryEntity(SectorEntityToken e) { primaryEntity = e; }

    /** Host: the governing admin's market skill effects (named by the skill's data file) apply; the former admin's unapply. */
    public void setAdmin(PersonAPI person) {
        for (MarketSkillEffect e : adminEffects) e.unapply(this, "admin_skill");
        adminEffects.clear();
        admin = person;
        if (person == null) return;
        for (Map.Entry<String, Float> skill : person.getStats().skills.entrySet()) {
            JSONArray effects;
            try {
                effects = Global.getSettings().loadJSON("data/characters/skills/" + skill.getKey() + ".skill").getJSONArray("effects");
            } catch (Exception noSkillData) {
                continue;
            }
            for (int i = 0; i < effects.length(); i++) {
                try {
                    MarketSkillEffect e = (MarketSkillEffect) Class.forName(effects.getString(i)).getDeclaredConstructor().newInstance();
                    e.apply(this, "admin_skill", skill.getValue());
                    adminEffects.add(e);
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    public MarketStatsAPI getStats() { return stats; }
    public StatBonus getAccessibilityMod() { return accessibilityMod; }
    public MutableStat getUpkeepMult() { return upkeepMult; }

    public SubmarketAPI addSubmarket(String specId) { return submarkets.computeIfAbsent(specId, SubmarketAPI::new); }
    public SubmarketAPI getSubmarket(String specId) { return submarkets.get(specId); }
}
