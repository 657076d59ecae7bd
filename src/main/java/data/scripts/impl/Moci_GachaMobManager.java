/*
 * Creates a nebula star system named Vortex once per save and then keeps it stocked with hostile
 * fleets. The system holds an abandoned station with stored goods, an inactive gate, a derelict
 * mothership and a pristine recoverable wreck near it. VortexFleetManager runs every frame, but
 * only while the player is outside the system, and spawns mob-faction fleets tagged with MemKey.
 * When the player wins a battle involving such a fleet, VortexBattleListener increments a loss
 * counter kept in the sector's persistent data. That counter widens the point range for later
 * spawns and moves the split between patrolling and dormant fleets. initializeGachaMobSystem is
 * the entry point, and each of its paths ends with the listener registered.
 */
package data.scripts.impl;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.DerelictShipEntityPlugin;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.ids.Factions;
import com.fs.starfarer.api.impl.campaign.ids.Tags;
import com.fs.starfarer.api.impl.campaign.intel.bases.PirateBaseManager;
import com.fs.starfarer.api.impl.campaign.procgen.NebulaEditor;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.api.impl.campaign.procgen.themes.BaseThemeGenerator;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import org.lwjgl.util.vector.Vector2f;

public class Moci_GachaMobManager {
    /**
     * Memory flag set on every spawned fleet; countActiveVortexFleets and the battle listener
     * recognise Vortex fleets only by this flag.
     */
    public static final String MemKey = "$Moci_GachaMobFleet";
    private static final String SYSTEM_NAME = "Vortex"; // 系统名称
    private static final String SYSTEM_GENERATED_KEY = "Moci_VortexSystemGenerated"; // 系统生成标记
    private static final String YAMATO_DERELICT_ID = "moci_yamato_derelict"; // 大和号残骸ID
    private static final String YAMATO_SPAWNED_KEY = "Moci_YamatoDerelictSpawned"; // 大和号生成标记
    /**
     * addFleetDrops compares a fleet's summed hull-size number against these: below 12 is group
     * one, below 24 is group two, anything else is group three.
     */
    private static final float LOW_DROP_GROUP = 12f;   // 掉落组1：0-12舰体尺寸
    private static final float MID_DROP_GROUP = 24f;   // 掉落组2：13-24舰体尺寸
    private static final float HIGH_DROP_GROUP = 36f;  // 掉落组3：25-36舰体尺寸
    private static final String MOB_FACTION_ID = "Moci_VortexClan";
    private static final String VORTEX_TOTAL_LOST_KEY = "Moci_VortexTotalLost";
    /**
     * Spawn point ranges move linearly from the BASE pair to the FINAL pair as recorded defeats go
     * from 0 to MAX_DEFEATS_FOR_GROWTH, and stay at FINAL beyond that.
     */
    private static final float BASE_MIN_FLEET_PTS = 60f;   // 初始最小点数
    private static final float BASE_MAX_FLEET_PTS = 120f;  // 初始最大点数
    private static final float FINAL_MIN_FLEET_PTS = 120f; // 最终最小点数
    private static final float FINAL_MAX_FLEET_PTS = 480f; // 最终最大点数
    private static final int MAX_DEFEATS_FOR_GROWTH = 50;    // 满难度所需击败舰队数
    private static final int BONUS_PER_LOSS = 4;                // 每次损失的额外点数
    private static final float PATROL_THRESHOLD_RATIO = 0.5f;  // 巡逻阈值比例（前50%强度巡逻）
    /**
     * Cap on flagged fleets present in the system at once; trySpawnFleets never spawns past it.
     */
    private static final int MAX_ACTIVE_FLEETS = 12;
    // 检测系统是否存在
    private static boolean isVortexSystemExists() {
        // Linear scan matching by display name, so any system that happens to be called Vortex
        // counts as existing.
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            if (SYSTEM_NAME.equals(system.getName())) {
                return true;
            }
        }
        return false;
    }
    // 标记系统
    private static boolean isSystemGenerationMarked() {
        // Only the presence of the key matters; the stored value is never read.
        return Global.getSector().getPersistentData().containsKey(SYSTEM_GENERATED_KEY);
    }

    private static void markSystemGenerated() {
        Global.getSector().getPersistentData().put(SYSTEM_GENERATED_KEY, true);
    }
    // 初始化系统
    public static void initializeGachaMobSystem() {
        // Already generated in this save: nothing is rebuilt, but the listener is transient and
        // absent after a load, so it is registered again.
        if (isSystemGenerationMarked()) {
            // The system has already been generated, but check the listener
            registerBattleListener();
            return;
        }

        // System present but flag missing: it is not generated twice; the flag is set, relations
        // are reapplied and the listener is registered.
        if (isVortexSystemExists()) {
            // The system already exists, mark it as complete and ensure the faction is fine.
            markSystemGenerated();
            adjRel();
            registerBattleListener();
            return;
        }

        // Generation itself adjusts relations, registers the listener and sets the flag at its
        // end.
        genGachaMobSystem();
    }

    // 注册战斗监听器
    private static void registerBattleListener() {
        ListenerManagerAPI listeners = Global.getSector().getListenerManager();
        // Saves from earlier versions also kept the listener in the sector; drop those so a win
        // counts once.
        for (BaseCampaignEventListener l : Global.getSector().getAllListeners()) {
            // Removes listeners of this class held directly by the sector, so only the
            // manager-held copy below reports battles.
            if (l instanceof VortexBattleListener) Global.getSector().removeListener(l);
        }
        // The true argument adds the listener as transient, so it is not saved. The class check
        // keeps repeated initialisation from stacking copies that would count one win several
        // times.
        if (!listeners.hasListenerOfClass(VortexBattleListener.class)) {
            listeners.addListener(new VortexBattleListener(), true);
        }
    }

    private static SectorEntityToken createYamatoDerelict(StarSystemAPI system, SectorEntityToken derelictStation) {
        // 创建大和号残骸的DerelictShipData
        DerelictShipEntityPlugin.DerelictShipData dparams = new DerelictShipEntityPlugin.DerelictShipData(
                new ShipRecoverySpecial.PerShipData("Moci_Yamato_Base", ShipRecoverySpecial.ShipCondition.PRISTINE),
                true
        );

        // 使用BaseThemeGenerator创建残骸
        SectorEntityToken yamatoWreck = BaseThemeGenerator.addSalvageEntity(system, "wreck", Factions.NEUTRAL, dparams);

        // On failure the spawned flag below is not written, and the caller logs a warning instead
        // of the success message.
        if (yamatoWreck == null) {
            Global.getLogger(Moci_GachaMobManager.class).error("BaseThemeGenerator.addSalvageEntity 返回 null");
            return null;
        }

        // 将残骸定位在废弃的孢子母舰附近
        yamatoWreck.setCircularOrbit(derelictStation,
                Misc.random.nextFloat() * 360f,
                derelictStation.getRadius() + 150f, // 比母舰离得稍远一点
                120f); // 轨道周期

        // 设置自定义名称和ID
        yamatoWreck.setName("大和号残骸");
        // The wreck circles the mothership at its radius plus 150 on a 120-day period from a
        // random start angle. The id and the tag share one constant.
        yamatoWreck.setId(YAMATO_DERELICT_ID);
        yamatoWreck.addTag(YAMATO_DERELICT_ID);

        // 设置记忆标记，确保不被其他系统干扰
        yamatoWreck.getMemoryWithoutUpdate().set("$moci_yamato_wreck", true);
        yamatoWreck.getMemoryWithoutUpdate().set("$hasDefenders", true);
        // A random seed per wreck, so the extra salvage rolled from it differs between saves.
        yamatoWreck.getMemoryWithoutUpdate().set("$salvageSeed", Misc.random.nextLong()); // 随机化可能得到的一些小部件。

        // 标记已生成
        Global.getSector().getPersistentData().put(YAMATO_SPAWNED_KEY, true);

        return yamatoWreck;
    }


    @Deprecated
    public static void genGachaMobSystem() {
        String name = SYSTEM_NAME;
        // setProcgen(true) below marks the system as procedurally generated rather than
        // hand-placed core content.
        StarSystemAPI system = Global.getSector().createStarSystem(name);
        system.setProcgen(true);

        // Fixed hyperspace coordinates; the nebula clearing further down is centred on this same
        // point.
        system.getLocation().set(-7651f, 18321f);
        system.setBackgroundTextureFilename("graphics/backgrounds/background6.jpg");
        // create the star and generate the hyperspace anchor for this system
        PlanetAPI star = system.initStar(name, "nebula_center_old", 100, 100);
        // addPlanet arguments are id, focus, name, type, angle, radius, orbit radius and orbit
        // days. Crimtex, for example, has radius 34 at distance 3313 with a 198-day period,
        // starting at a random angle.
        system.setType(StarSystemGenerator.StarSystemType.NEBULA);
        system.addPlanet("Crimtex", star, "Crimtex", "frozen", StarSystemGenerator.random.nextInt(360), 34, 3313, 198);
        PlanetAPI Punistex = system.addPlanet("Punistex", star, "Punistex", "ice_giant", StarSystemGenerator.random.nextInt(360), 215, 5450, 325);
        PlanetAPI Hoptex = system.addPlanet("Hoptex", star, "Hoptex", "cryovolcanic", StarSystemGenerator.random.nextInt(360), 120, 7230, 365);
        system.addPlanet("Despatex", star, "Despatex", "rocky_ice",  StarSystemGenerator.random.nextInt(360), 55, 9100, 680);
        // These moons orbit their planets rather than the star, so the orbit reset further down
        // leaves them circling.
        system.addPlanet("Punistex_1", Punistex, "Punistex_1", "rocky_ice", StarSystemGenerator.random.nextInt(360), 25, 300, 60);
        system.addPlanet("Hoptex_1", Hoptex, "Hoptex_1", "rocky_ice", StarSystemGenerator.random.nextInt(360), 22, 512, 31);
        //System comp
        SectorEntityToken entity = system.addCustomEntity("moci_gacha_entity",
                    "沙仑的玫瑰",
                    "moci_gacha_entity",
                    Factions.NEUTRAL);
        // Placed at a fixed point with no orbit, so the gate offset computed from it stays valid.
        entity.getLocation().set(1500, 1000);
        // Creates the abandoned market whose "storage" submarket the next lines fill; those lines
        // depend on this call running first.
        Misc.setAbandonedStationMarket("moci_gacha_entity", entity);
        entity.getMarket().getSubmarket("storage").getCargo().addMothballedShip(FleetMemberType.SHIP, "Moci_RX_78_2_Gundam",null);
        entity.getMarket().getSubmarket("storage").getCargo().addCommodity(Commodities.SUPPLIES, 500);
        entity.getMarket().getSubmarket("storage").getCargo().addCommodity(Commodities.FUEL, 500);
        entity.getMarket().getSubmarket("storage").getCargo().addCommodity(Commodities.HEAVY_MACHINERY, 50);
        // Generate our new entities like the stations here
        // Get the loc of the station entity as the gate anchor
        Vector2f gateLocation = new Vector2f(entity.getLocation());
        // Offset the gate to the left of the station
        gateLocation.x -= 800f;
        // Create the gate entity (Id, Name, Type, Faction)
        SectorEntityToken inactiveGate = system.addCustomEntity("vortex_inactive_gate",
                "失落的星门",
                "inactive_gate",
                Factions.NEUTRAL);
        // Place the gate at the computed location
        inactiveGate.getLocation().set(gateLocation);
        // 废弃的孢子母舰
        Vector2f stationLocation = new Vector2f();
        // The mothership sits at a fixed point; createYamatoDerelict orbits the wreck around it,
        // so the station must exist before that call.
        stationLocation.x=6500f;
        stationLocation.y=-4500f;
        SectorEntityToken derelictStation = system.addCustomEntity("vortex_derelict_station",
                "废弃的孢子母舰",
                "derelict_mothership",
                Factions.NEUTRAL);
        derelictStation.getLocation().set(stationLocation);
        // 生成大和号残骸
        SectorEntityToken yamatoWreck = createYamatoDerelict(system, derelictStation);
        // A null wreck only logs a warning; generation carries on without it.
        if (yamatoWreck != null) {
            Global.getLogger(Moci_GachaMobManager.class).info("大和号残骸生成成功！");
        } else {
            Global.getLogger(Moci_GachaMobManager.class).warn("大和号残骸生成失败");
        }
        // Connect all unconnected JPs
        system.autogenerateHyperspaceJumpPoints(true, true, true);
        system.addTag("system_already_used_for_story");
        HyperspaceTerrainPlugin terrain = (HyperspaceTerrainPlugin) Misc.getHyperspaceTerrain().getPlugin();
        NebulaEditor editor = new NebulaEditor(terrain);
        Vector2f loc = system.getLocation();
        // Clears hyperspace nebula in a full 360° circle of radius 1000 around the system's
        // hyperspace location.
        editor.clearArc(loc.x, loc.y, 0, 1000 * 1f, 0, 360f, 0.25f);

        // The star is removed and the center rebuilt as a non-star center so the system behaves as
        // a nebula; what orbited the old star is let go from its orbit below.
        system.removeEntity(star);

        // The corona is looked up from the star after the star has been removed, and its terrain
        // entity is removed separately.
        StarCoronaTerrainPlugin coronaPlugin = Misc.getCoronaFor(star);
        if (coronaPlugin != null) {
            system.removeEntity(coronaPlugin.getEntity());
        }
        system.setStar(null);
        // Must follow setStar(null) and come before the loop, because the loop compares each orbit
        // focus against the new center returned by getCenter().
        system.initNonStarCenter();
        system.getCenter().addTag("ambient_ls");
        // keep pirate bases from using this system
        system.getCenter().getMemoryWithoutUpdate().set(PirateBaseManager.RECENTLY_USED_FOR_BASE, true);

        // Entities that orbited the old star or the new center are frozen where they are. Moons
        // keep orbiting their planets, and the station and gate never had orbits.
        for (SectorEntityToken entity1 : system.getAllEntities()) {
            if (entity1.getOrbitFocus() == star || entity1.getOrbitFocus() == system.getCenter()) {
                entity1.setOrbit(null);
            }
        }
        // restore the star reference
        system.setStar(star);
        // The manager is attached to the system only after its layout is final; it spawns fleets
        // around the entities placed above.
        system.addScript(new VortexFleetManager(system));

        adjRel();

        // 注册战斗监听器
        registerBattleListener();

        // The flag is set only once every step above has run.
        markSystemGenerated();
    }

    public static void adjRel() {
        FactionAPI mobFaction = Global.getSector().getFaction(MOB_FACTION_ID);
        // If the faction is not defined, nothing is changed.
        if (mobFaction == null) return;

        // 与所有阵营（包括原版和其他mod阵营）保持敌对关系
        for (FactionAPI faction : Global.getSector().getAllFactions()) {
            // Every faction except neutral ones and the mob faction itself is set to VENGEFUL,
            // including factions added by other mods. The player relation is then forced to -1.
            if (!faction.isNeutralFaction() &&
                    faction != mobFaction &&
                    !faction.getId().equals(Factions.NEUTRAL)) {

                mobFaction.setRelationship(faction.getId(), RepLevel.VENGEFUL);
            }
        }

        // 冒险者也保持敌对
        mobFaction.getRelToPlayer().setRel(-1f);
    }

    /**
     * 战斗监听器 - 用于跟踪舰队被击败，增加损失计数
     */
    public static class VortexBattleListener extends BaseCampaignEventListener {
        /**
         * super(false) keeps the base class from registering itself with the sector;
         * registerBattleListener owns registration.
         */
        public VortexBattleListener() {
            // Not registered in the sector itself: registerBattleListener adds it as transient.
            super(false);
        }

        @Override
        public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
            // Battles without the player never count, so fights between Vortex fleets and AI
            // fleets leave difficulty unchanged.
            if (!battle.isPlayerInvolved()) return;

            // The player wins only if the primary winner is on the player's side. A null player
            // side counts as a loss.
            boolean playerWon = battle.getPlayerSide() != null &&
                    battle.getPlayerSide().contains(primaryWinner);
            if (!playerWon) return;

            // 检查战斗中是否有我们的星云舰队
            for (CampaignFleetAPI fleet : battle.getBothSides()) {
                // The loop breaks on the first flagged fleet, so a won battle adds exactly one to
                // the counter even when several Vortex fleets took part.
                if (fleet.getMemoryWithoutUpdate().getBoolean(MemKey)) {
                    recordDefeatedFleet();
                    break;
                }
            }
        }
    }

    public static class VortexFleetManager implements EveryFrameScript {

        private final StarSystemAPI system;
        /**
         * Spawn waves come every 25 to 35 in-game days.
         */
        private IntervalUtil spawnInterval = new IntervalUtil(25f, 35f);

        public VortexFleetManager(StarSystemAPI system) {
            this.system = system;
            // Pre-filling 90% of the interval makes the first wave come early. With a 30-day
            // duration, elapsed starts at 27 and the first wave arrives about 3 days later.
            spawnInterval.setElapsed(spawnInterval.getIntervalDuration() * 0.9f); // 快速启动
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public boolean runWhilePaused() {
            return false;
        }

        @Override
        public void advance(float amount) {
            // amount is real seconds per frame; the interval is counted in in-game days.
            float days = Global.getSector().getClock().convertToDays(amount);

            // While the player is in the system, the interval does not advance at all, so no wave
            // spawns in view and the countdown resumes after they leave.
            if (Global.getSector().getPlayerFleet().getStarSystem() == system) return;

            spawnInterval.advance(days);
            if (spawnInterval.intervalElapsed()) {
                trySpawnFleets();
            }
        }

        private void trySpawnFleets() {
            // Counts flagged fleets in the system, whether spawned by this manager or not.
            int activeFleets = countActiveVortexFleets();
            if (activeFleets >= MAX_ACTIVE_FLEETS) return;

            // 找到生成位置
            WeightedRandomPicker<SectorEntityToken> locationPicker = new WeightedRandomPicker<>();

            // Weights favour objectives (3), then stable locations (2), then planets (1). pick()
            // does not remove entries, so one spot can receive several fleets in one wave.
            for (SectorEntityToken entity : system.getCustomEntitiesWithTag("objective")) {
                locationPicker.add(entity, 3f);
            }

            for (SectorEntityToken entity : system.getCustomEntitiesWithTag(Tags.STABLE_LOCATION)) {
                locationPicker.add(entity, 2f);
            }

            for (SectorEntityToken entity : system.getPlanets()) {
                locationPicker.add(entity, 1f);
            }

            // With no candidate spots the wave is skipped, and the interval waits for its next
            // elapse.
            if (locationPicker.isEmpty()) return;

            int availableSlots = MAX_ACTIVE_FLEETS - activeFleets;
            // nextInt(6) gives 0 to 5, so the target is 5 to 10. It is capped by free slots: with
            // 9 active fleets only 3 spawn.
            int targetSpawnCount = 5 + Misc.random.nextInt(6); // 5-10支舰队
            int actualSpawnCount = Math.min(targetSpawnCount, availableSlots);

            for (int i = 0; i < actualSpawnCount; i++) {
                SectorEntityToken spawnLocation = locationPicker.pick();
                if (spawnLocation != null) {
                    spawnVortexFleet(spawnLocation);
                }
            }
        }

        private void spawnVortexFleet(SectorEntityToken spawnLocation) {
            // 获取动态舰队强度范围
            float[] strengthRange = getCurrentFleetStrengthRange();
            float minFleetPts = strengthRange[0];
            float maxFleetPts = strengthRange[1];

            // 在当前动态范围内随机选择点数
            int fleetPoints = (int) Misc.interpolate(minFleetPts, maxFleetPts, Misc.random.nextFloat());

            // 根据点数选择舰队类型
            String fleetType = "patrolLarge"; // 默认值
            // Points below 100 use the medium patrol type, and below 50 the small type; 75 points
            // becomes patrolMedium.
            if (fleetPoints < 100) fleetType = "patrolMedium";
            if (fleetPoints < 50) fleetType = "patrolSmall";

            // Combat points are the only non-zero share, so the fleet has no freighters, tankers,
            // transports or liners.
            FleetParamsV3 params = new FleetParamsV3(
                    null, // source market
                    system.getHyperspaceAnchor().getLocation(), // location
                    MOB_FACTION_ID,
                    1f, // quality
                    fleetType,
                    fleetPoints, // combat pts
                    0f, // freighter pts
                    0f, // tanker pts
                    0f, // transport pts
                    0f, // liner pts
                    0f, // utilityPts
                    0f  // qualityMod
            );

            // A null or empty fleet ends this spawn silently. Other spawns in the same wave still
            // run.
            CampaignFleetAPI fleet = FleetFactoryV3.createFleet(params);
            if (fleet == null || fleet.isEmpty()) return;

            // 设置位置（相对出生点的偏移）
            Vector2f spawnPos = Misc.getPointAtRadius(
                    new Vector2f(),
                    200f + Misc.random.nextFloat() * 300f
            );
            // The fleet appears 200 to 500 units from the chosen entity in a random direction.
            system.spawnFleet(spawnLocation, spawnPos.x, spawnPos.y, fleet);

            // 设置标记和战斗参数
            fleet.getMemoryWithoutUpdate().set(MemKey, true);
            // The rolled points and the behaviour string are stored in fleet memory so other
            // scripts or rules can read them.
            fleet.getMemoryWithoutUpdate().set("$MociVortexFleetPoints", (float) fleetPoints);
            // Sets the memory flag the campaign fleet AI reads to treat the fleet as hostile.
            fleet.getMemoryWithoutUpdate().set("$cfai_makeHostile", true);

            // 决定行为：根据动态阈值判断是否巡逻
            boolean shouldPatrol = shouldFleetPatrol(fleetPoints);

            // The split uses the current range's midpoint. At 0 defeats that is 90, so a 75-point
            // fleet patrols and a 100-point fleet stays dormant.
            if (shouldPatrol) {
                // 弱舰队：星系内巡逻
                float patrolDays = 40f + Misc.random.nextFloat() * 20f;

                // Patrol fleets roam the whole system for 40 to 60 days around their spawn point.
                fleet.addAssignment(FleetAssignment.PATROL_SYSTEM, spawnLocation, patrolDays, "巡逻星系");

                fleet.getMemoryWithoutUpdate().set("$MociVortexBehavior", "patrol");
            } else {
                // 强舰队：在出生点附近轨道游弋
                fleet.setCircularOrbit(spawnLocation,
                        Misc.random.nextFloat() * 360f,
                        spawnLocation.getRadius() + 150f + Misc.random.nextFloat() * 200f,
                        30f + Misc.random.nextFloat() * 10f); // 30-40天周期的轨道运动
                // With no AI, the fleet just follows its orbit around the spawn entity and shows
                // the given action text.
                fleet.setAI(null);
                fleet.setNullAIActionText("休眠中");

                fleet.getMemoryWithoutUpdate().set("$MociVortexBehavior", "dormant");
            }

            // 添加掉落物
            addFleetDrops(fleet, fleetPoints);

            // 添加清理脚本
            fleet.addScript(new VortexFleetDespawner(fleet, 60)); // 60天后清理
        }

        /**
         * Sums Misc.getSizeNum over all members, then picks one drop group from that total.
         */
        private void addFleetDrops(CampaignFleetAPI fleet, int fleetPoints) {
            float fleetSize = 0f;
            for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
                fleetSize += Misc.getSizeNum(member.getHullSpec().getHullSize());
            }

            // For a total of 10, the fleet gets 150 pearl1 and 500 crew added as random drops. The
            // int cast truncates before multiplying.
            if (fleetSize < LOW_DROP_GROUP) {
                fleet.addDropRandom("Moci_pearl1", (int) fleetSize * 15);
                fleet.addDropRandom(Commodities.CREW, (int) fleetSize * 50);
            } else if (fleetSize < MID_DROP_GROUP) {
                fleet.addDropRandom("Moci_pearl2", (int) fleetSize * 8);
            } else {
                fleet.addDropRandom("Moci_pearl3", (int) fleetSize * 4);
            }
        }

        /**
         * Scans only fleets currently in this system; fleets that left or were despawned are not
         * counted.
         */
        private int countActiveVortexFleets() {
            int count = 0;
            for (CampaignFleetAPI fleet : system.getFleets()) {
                if (fleet.getMemoryWithoutUpdate().getBoolean(MemKey)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Called once per won battle that involved a flagged fleet. A missing or non-Integer stored
     * value is treated as 0, so the first recorded loss stores 1.
     */
    public static void recordDefeatedFleet() {
        // 记录系统总损失
        String totalLostKey = VORTEX_TOTAL_LOST_KEY;
        int totalLost = 0;
        if (Global.getSector().getPersistentData().containsKey(totalLostKey)) {
            Object savedValue = Global.getSector().getPersistentData().get(totalLostKey);
            // 安全地转换类型
            if (savedValue instanceof Integer) {
                totalLost = (Integer) savedValue;
            } else {
                totalLost = 0;
            }
        }
        totalLost++;
        Global.getSector().getPersistentData().put(totalLostKey, totalLost);
    }

    //获取系统累计损失舰队数
    private static int getTotalDefeatedFleets() {
        String totalLostKey = VORTEX_TOTAL_LOST_KEY;
        int totalLost = 0;
        if (Global.getSector().getPersistentData().containsKey(totalLostKey)) {
            Object savedValue = Global.getSector().getPersistentData().get(totalLostKey);
            if (savedValue instanceof Integer) {
                totalLost = (Integer) savedValue;
            }
        }
        return totalLost;
    }
    //计算当前舰队强度范围
    public static float[] getCurrentFleetStrengthRange() {
        // Progress is defeats divided by 50, capped at 1. At 25 defeats progress is 0.5, giving a
        // min of 60 + 60 × 0.5 = 90 and a max of 120 + 360 × 0.5 = 300.
        int totalDefeated = getTotalDefeatedFleets();

        // 计算难度进度（0.0 到 1.0）
        float progressFactor = Math.min((float)totalDefeated / MAX_DEFEATS_FOR_GROWTH, 1f);

        // 基于损失数量线性增长
        float currentMinPoints = BASE_MIN_FLEET_PTS + (FINAL_MIN_FLEET_PTS - BASE_MIN_FLEET_PTS) * progressFactor;
        float currentMaxPoints = BASE_MAX_FLEET_PTS + (FINAL_MAX_FLEET_PTS - BASE_MAX_FLEET_PTS) * progressFactor;

        // Index 0 is the minimum and index 1 the maximum; spawnVortexFleet, shouldFleetPatrol and
        // the debug text all read it this way.
        return new float[]{currentMinPoints, currentMaxPoints};
    }
    // 判断舰队是否应该巡逻 - 根据当前动态范围的前50%决定
    public static boolean shouldFleetPatrol(float fleetPoints) {
        // The range is recomputed on each call, so a defeat recorded after a fleet spawned can
        // move the threshold for later checks.
        float[] range = getCurrentFleetStrengthRange();
        float minPoints = range[0];
        float maxPoints = range[1];

        // 计算50%阈值
        float thresholdPoints = minPoints + (maxPoints - minPoints) * PATROL_THRESHOLD_RATIO;
        // The threshold is inclusive. At 25 defeats it is 90 + 210 × 0.5 = 195, so a 195-point
        // fleet patrols.
        return fleetPoints <= thresholdPoints;
    }
    // 获取当前适应性难度的调试信息
    public static String getAdaptiveDifficultyDebugInfo() {
        // Repeats the same progress and threshold formulas as the methods above for display only.
        float[] range = getCurrentFleetStrengthRange();
        int totalDefeated = getTotalDefeatedFleets();
        float progressFactor = Math.min((float)totalDefeated / MAX_DEFEATS_FOR_GROWTH, 1f);

        // 显示进度百分比以便理解
        float progressPercent = progressFactor * 100f;
        float minGrowth = range[0] - BASE_MIN_FLEET_PTS;
        float maxGrowth = range[1] - BASE_MAX_FLEET_PTS;

        // 计算50%阈值
        float thresholdPoints = range[0] + (range[1] - range[0]) * PATROL_THRESHOLD_RATIO;

        // At 25 defeats this reads 50.0%, 25/50 fleets, strength 90-300 (+30/+180) and threshold
        // 195.
        return String.format("Vortex适应性难度: %.1f%% (击败: %d/%d支舰队) | 舰队强度: %.0f-%.0f (+%.0f/+%.0f) | 巡逻阈值: %.0f点",
                progressPercent,
                totalDefeated,
                MAX_DEFEATS_FOR_GROWTH,
                range[0],
                range[1],
                minGrowth,
                maxGrowth,
                thresholdPoints
        );
    }
    /**
     * 舰队清理脚本 - 超过存活天数且远离玩家时移除舰队
     */
    public static class VortexFleetDespawner implements EveryFrameScript {

        private final CampaignFleetAPI fleet;
        private boolean done = false;
        /**
         * Clock timestamp from when the script was created. Lifetime is measured from then, not
         * from the fleet's spawn.
         */
        private final long timestamp;
        private final int lifeDays;

        public VortexFleetDespawner(CampaignFleetAPI fleet, int lifeDays) {
            this.fleet = fleet;
            this.lifeDays = lifeDays;
            this.timestamp = Global.getSector().getClock().getTimestamp();
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public boolean runWhilePaused() {
            return false;
        }

        @Override
        public void advance(float amount) {
            // Once the fleet is despawned, isDone returns true and the script is dropped.
            if (done) return;

            // Before lifeDays have passed, nothing happens. After that, the check repeats every
            // frame until the distance condition is met.
            if (Global.getSector().getClock().getElapsedDaysSince(timestamp) > lifeDays) {
                // The fleet is removed only if the player fleet is more than 5 light-years away.
                // Otherwise it stays past its lifetime, and it can still count toward the
                // active-fleet cap.
                if (Misc.getDistanceLY(fleet, Global.getSector().getPlayerFleet()) > 5f) {
                    done = true;
                    fleet.despawn();
                }
            }
        }
    }
}
