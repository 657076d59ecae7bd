/*
 * Builds and caches the officer crews that go with combat-squad ships. A static table maps a hull
 * id to a list of SquadMember templates, and createNewSquad looks up a hull spec's base hull id in
 * it and turns each template into a fresh PersonAPI. getSquadByMemberId is the usual entry point.
 * It finds the fleet that owns the member, fetches the per-fleet map kept in that fleet's memory
 * through getSquadMap, and returns the list stored under the member's id, creating and storing one
 * on first request. A ship with no fleet still gets a squad, but it is built anew on every call
 * and never stored.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 战斗小队军官管理器
 */
public class Moci_CombatSquadOfficierManager {

    /**
     * Fleet memory key for the map from fleet member id to that member's officer list. Changing it
     * means getSquadMap no longer finds maps stored under the old key, so existing fleets get a
     * new empty map and new squads.
     */
    public static String MAP_KEY = "$Moci_CombatSquadOfficierMap";

    /**
     * Template for one officer in a squad; createSquadOfficer turns each instance into one new
     * PersonAPI, so a list of two templates yields two officers.
     */
    public static class SquadMember {
        public String variantId;
        public String displayName;
        public int count;
        public int officerLevel;
        /**
         * Skill ids granted at level 1 each; the array length sets how many skills the officer
         * starts with, for example four for the level-4 leaders below.
         */
        public String[] skills;
        public String personality;

        public SquadMember(String variantId, String displayName, int count, int officerLevel, String[] skills, String personality) {
            this.variantId = variantId;
            this.displayName = displayName;
            this.count = count;
            this.officerLevel = officerLevel;
            this.skills = skills;
            this.personality = personality;
        }
    }

    // 定义几种军官队伍
    public static final Map<String, List<SquadMember>> SQUAD_CONFIGS = new HashMap<>();

    static {
        // Fills the table once, when the class loads. Keys are base hull ids matched in
        // createNewSquad, and each put replaces any earlier list under the same key, so every key
        // must stay unique. Every list here has two entries, so every configured hull gets a
        // two-officer squad.
        List<SquadMember> ms06LeaderSquad = new ArrayList<>();
        ms06LeaderSquad.add(new SquadMember("Moci_MS_06_Gunner", "扎古_炮击型", 1,3,new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        ms06LeaderSquad.add(new SquadMember("Moci_MS_06_Rocket", "扎古_火箭型", 1, 3, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MS_06_leader", ms06LeaderSquad);

        List<SquadMember> ms06CharSquad = new ArrayList<>();
        ms06CharSquad.add(new SquadMember("Moci_MS_06_GunnerM", "扎古_炮击型改", 1, 3, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        ms06CharSquad.add(new SquadMember("Moci_MS_06_leader_RocketS", "扎古队长_火箭型改", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control"}, "steady"));
        SQUAD_CONFIGS.put("Moci_MS_06_Char", ms06CharSquad);

        List<SquadMember> ms06BTSSquad = new ArrayList<>();
        ms06BTSSquad.add(new SquadMember("Moci_MS_06_Rocket", "扎古_火箭型", 1, 3, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        ms06BTSSquad.add(new SquadMember("Moci_MS_06_leader_Rocket", "扎古队长_火箭型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control"}, "steady"));
        SQUAD_CONFIGS.put("Moci_MS_06_BTS", ms06BTSSquad);

        List<SquadMember> ms06JohnnySquad = new ArrayList<>();
        ms06JohnnySquad.add(new SquadMember("Moci_MS_06_Rocket", "扎古_火箭型", 1, 3, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        ms06JohnnySquad.add(new SquadMember("Moci_MS_06_leader_Rocket", "扎古队长_火箭型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control"}, "steady"));
        SQUAD_CONFIGS.put("Moci_MS_06_Johnny", ms06JohnnySquad);

        List<SquadMember> ms06ShinSquad = new ArrayList<>();
        ms06ShinSquad.add(new SquadMember("Moci_MS_06_GunnerM", "扎古_炮击型改", 1, 3, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation"}, "aggressive"));
        // Both entries use the same variant but differ in level, skills and personality: one
        // becomes a level-3 aggressive officer with three skills, the other a level-4 steady
        // officer with four.
        ms06ShinSquad.add(new SquadMember("Moci_MS_06_GunnerM", "扎古_炮击型改", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control"}, "steady"));
        SQUAD_CONFIGS.put("Moci_MS_06_Shin", ms06ShinSquad);

//================================================================
        List<SquadMember> ms14CharSquad = new ArrayList<>();
        ms14CharSquad.add(new SquadMember("Moci_MS_14_Cannon", "勇士_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        ms14CharSquad.add(new SquadMember("Moci_MS_14_Beam", "勇士_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MS_14_Char", ms14CharSquad);

        List<SquadMember> ms14BTSSquad = new ArrayList<>();
        ms14BTSSquad.add(new SquadMember("Moci_MS_14_Cannon", "勇士_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        ms14BTSSquad.add(new SquadMember("Moci_MS_14_Beam", "勇士_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MS_14_BTS", ms14BTSSquad);

        List<SquadMember> ms14JohnnySquad = new ArrayList<>();
        ms14JohnnySquad.add(new SquadMember("Moci_MS_14_Cannon", "勇士_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        // A repeated entry is not merged; each one still produces its own separate officer.
        ms14JohnnySquad.add(new SquadMember("Moci_MS_14_Cannon", "勇士_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MS_14_Johnny", ms14JohnnySquad);

        // 勇士新安队全员
        List<SquadMember> ms14ShinSquad = new ArrayList<>();
        ms14ShinSquad.add(new SquadMember("Moci_MS_14_Beam", "勇士_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        ms14ShinSquad.add(new SquadMember("Moci_MS_14_Beam", "勇士_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MS_14_Shin", ms14ShinSquad);

//================================================================

        List<SquadMember> rgm89LeaderSquad = new ArrayList<>();
        rgm89LeaderSquad.add(new SquadMember("Moci_RGM_89_Gunner", "RGM-89_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "ballistic_mastery"}, "aggressive"));
        rgm89LeaderSquad.add(new SquadMember("Moci_RGM_89_Rocket", "RGM-89_火箭型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "missile_specialization"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RGM_89_leader", rgm89LeaderSquad);

        List<SquadMember> ams119LeaderSquad = new ArrayList<>();
        ams119LeaderSquad.add(new SquadMember("Moci_AMS_119_Gunner", "AMS-119_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "ballistic_mastery"}, "aggressive"));
        ams119LeaderSquad.add(new SquadMember("Moci_AMS_119_GunnerH", "AMS-119_重炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "ballistic_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_AMS_119_leader", ams119LeaderSquad);

        List<SquadMember> ams119hLeaderSquad = new ArrayList<>();
        ams119hLeaderSquad.add(new SquadMember("Moci_AMS_119H_Gunner", "AMS-119H_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "ballistic_mastery"}, "aggressive"));
        ams119hLeaderSquad.add(new SquadMember("Moci_AMS_119_GunnerH", "AMS-119_重炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "ballistic_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_AMS_119H_leader", ams119hLeaderSquad);

        //高达机体_沙胡队，清一色的射手
        List<SquadMember> rx782Squad = new ArrayList<>();
        // Only the map key is matched against the hull, so the entries' variant ids need not share
        // the key's name.
        rx782Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        rx782Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RX_78_2", rx782Squad);

        // 高达_白驹队，也是清一色的射手
        List<SquadMember> rx781Squad = new ArrayList<>();
        rx781Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        rx781Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RX_78_1", rx781Squad);

        //高达_黑潮队 也是清一色的射手
        List<SquadMember> rx783Squad = new ArrayList<>();
        rx783Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        rx783Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RX_78_3", rx783Squad);
//================================================================RGM-79

        List<SquadMember> rgm79spSquad = new ArrayList<>();
        rgm79spSquad.add(new SquadMember("Moci_RMS_179_Beam", "RMS-179_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        rgm79spSquad.add(new SquadMember("Moci_RMS_179_Beam", "RMS-179_光束型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RGM_79SP", rgm79spSquad);

        List<SquadMember> rgm79pSquad = new ArrayList<>();
        rgm79pSquad.add(new SquadMember("Moci_RGM_79_Cannon", "RGM-79_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        rgm79pSquad.add(new SquadMember("Moci_RGM_79_Cannon", "RGM-79_炮击型", 1, 4, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_RGM_79P", rgm79pSquad);

//================================================================MSN03
        List<SquadMember> msn03bSquad = new ArrayList<>();
        msn03bSquad.add(new SquadMember("Moci_MSN_03_Beam", "MSN_03_光束型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        msn03bSquad.add(new SquadMember("Moci_MSN_03_Beam", "MSN_03_光束型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_MSN_03b", msn03bSquad);

        List<SquadMember> fa783Squad = new ArrayList<>();
        fa783Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        fa783Squad.add(new SquadMember("Moci_RGM_86_Cannon", "RGM-86_炮击型", 1, 5, new String[]{"helmsmanship", "combat_endurance", "impact_mitigation", "damage_control", "energy_weapon_mastery"}, "aggressive"));
        SQUAD_CONFIGS.put("Moci_FA_78_3", fa783Squad);
    }

    /**
     * 从 CampaignFleetAPI 中获取当前攻略中的军官小队
     */
    public static Map<String, List<PersonAPI>> getSquadMap(CampaignFleetAPI fleet) {
        // Returns the map already stored for this fleet, so every caller for the same fleet shares
        // one map and the squads in it.
        if (fleet.getMemoryWithoutUpdate().contains(MAP_KEY)) {
            // The cast checks only that the stored object is a Map; the key and list element types
            // are not checked at runtime.
            return (Map<String, List<PersonAPI>>) fleet.getMemoryWithoutUpdate().get(MAP_KEY);
        }
        // The new map is stored in fleet memory, so squads added to it are kept for later calls.
        Map<String, List<PersonAPI>> squadMap = new HashMap<>();
        fleet.getMemoryWithoutUpdate().set(MAP_KEY, squadMap);
        return squadMap;
    }

    /**
     * 用成员ID查找军官小队
     */
    public static List<PersonAPI> getSquadByMemberId(FleetMemberAPI member, ShipHullSpecAPI spec) {
        // Without an owning fleet there is nowhere to keep the squad, so a fresh one is returned
        // unsaved, and repeated calls give different officer objects.
        if (member == null || member.getFleetData() == null || member.getFleetData().getFleet() == null) {
            return createNewSquad(spec);
        }

        // getSquadMap creates and stores the per-fleet map on first use, so this call is also
        // where the map first appears in fleet memory.
        Map<String, List<PersonAPI>> squad_map = getSquadMap(member.getFleetData().getFleet());
        if (squad_map == null) {
            return createNewSquad(spec);
        }

        // Squads are keyed by member id. A member keeps the same officers across calls while it
        // stays in the same fleet, and changes callers make to the returned list persist because
        // it is the stored list itself.
        if (squad_map.containsKey(member.getId())) {
            return squad_map.get(member.getId());
        } else {
            List<PersonAPI> newSquad = createNewSquad(spec);
            squad_map.put(member.getId(), newSquad);
            return newSquad;
        }
    }

    /**
     * 为舰船生成新的军官队伍
     */
    public static List<PersonAPI> createNewSquad(ShipHullSpecAPI spec) {
        List<PersonAPI> personList = new ArrayList<>();

        // 根据舰船类型确定军官队伍类型
        String hullId = spec.getDParentHullId();
        // The D-parent id is tried first, so a hull derived from a base hull takes that base
        // hull's squad; only when it is null is the hull's own id looked up.
        if (hullId == null) {
            hullId = spec.getHullId();
        }

        // Hulls with no entry get an empty list rather than null, so callers can iterate the
        // result without a null check.
        if (SQUAD_CONFIGS.containsKey(hullId)) {
            List<SquadMember> squadMemberList = SQUAD_CONFIGS.get(hullId);
            // Officers are created in table order, so the first template becomes index 0 of the
            // squad.
            for (SquadMember officerConfig : squadMemberList) {
                personList.add(createSquadOfficer(officerConfig));
            }
        }

        return personList;
    }

    /**
     * 为舰船生成新的军官队伍
     */
    public static List<PersonAPI> createNewSquad(@NotNull FleetMemberAPI member) {
        // Delegates to the hull-spec overload; the member must be non-null because its hull spec
        // is read directly.
        return createNewSquad(member.getHullSpec());
    }

    /**
     * 创建军官小队的单个成员
     */
    private static PersonAPI createSquadOfficer(SquadMember memberConfig) {
        // Each call makes a new person, so no two squad slots ever share an officer object.
        PersonAPI officer = Global.getFactory().createPerson();
        // The faction is set to player for every officer, whichever fleet owns the ship.
        officer.setFaction("player");
        officer.setPortraitSprite("graphics/portraits/Moci_mob.png"); // 默认肖像
        // The level comes straight from the template, and the skill loop below does not depend on
        // it; the table alone keeps level and skill count in step.
        officer.getStats().setLevel(memberConfig.officerLevel);
        // 设置军官技能
        for (String skill : memberConfig.skills) {
            // Every listed skill is set to level 1, never 2; a repeated id would simply set the
            // same skill twice.
            officer.getStats().setSkillLevel(skill, 1);
        }

        // 设置个性
        officer.setPersonality(memberConfig.personality);

        // 设置军衔和职位
        officer.setRankId(Ranks.SPACE_LIEUTENANT);
        officer.setPostId(null);

        return officer;
    }
}
