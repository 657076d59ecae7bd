/*
 * Runs a ship system that hides the ship while it charges and then moves it in one step to a clear
 * point ahead of it when the system powers down. apply is called every frame with the current
 * state. Its first call finds the landing point through evaluateLandLocationForStart,
 * findClearLocation and isLocationClear. IN and ACTIVE frames hide the hull and its modules and
 * grow flare and wave effects on the ship. The first OUT frame sets the ship's location and fires
 * the arrival flare, sound and ripple. unapply removes the stat changes and resets the
 * per-activation flags; since it also clears once, only the first activation of an instance
 * performs the jump and later ones only get a speed boost.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.Moci_bounty_plugin;
import data.scripts.util.Moci_BoxBasedUtil;

import java.awt.Color;

import org.boxutil.units.standard.entity.FlareEntity;
import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicLensFlare;

public class Moci_TravelJump extends BaseShipSystemScript {
    /**
     * Starts true and is set false by unapply and never set back, so the jump branch of apply only
     * runs during this instance's first activation.
     */
    private boolean once=true;
    private boolean landed=false;
    /**
     * Marks that the landing move and arrival effects already ran in the current OUT phase; reset
     * by unapply.
     */
    private boolean onceFx=false;
    public CombatEngineAPI engine = Global.getCombatEngine();
    private ShipAPI ship;
    /**
     * Landing point chosen on the first apply call of an activation and written into the ship's
     * location on the first OUT frame.
     */
    private Vector2f endLoc =null;
    private Vector2f orLoc=null;
    private Vector2f lastFrameLoc = null;
    /**
     * Reset by unapply but never read.
     */
    private float elapsed = 0;
    /**
     * Elapses every 0.05 seconds of combat time, so OUT frames add about 20 afterimages per
     * second.
     */
    private IntervalUtil afterImage = new IntervalUtil(0.05F,0.05F);
    /**
     * Alpha 175 is scaled by effectLevel when drawn, e.g. level 0.4 gives 70.
     */
    protected static final Color AFTER_IMAGE = new Color(175,175,255,175);
    // 传送点视觉效果
    public static final Color TARGET_GLOW_1 = new Color(150, 120, 255, 85);
    public static final Color TARGET_GLOW_2 = new Color(120, 180, 255, 150);
    public static final Color TARGET_CORE = new Color(200, 180, 255, 185);
    public static final Color TARGET_SMOKE_1 = new Color(180, 150, 255, 60);
    public static final Color TARGET_SMOKE_2 = new Color(150, 200, 255, 50);

    // 传送点效果管理
    private WaveDistortion targetWave = null;
    /**
     * Keeps the landing point from being recomputed on every frame of one activation; cleared by
     * unapply.
     */
    private boolean targetCalculated = false;

    // BoxUtil闪光效果引用
    private FlareEntity outerFlare = null; // 外层椭圆光效
    /**
     * Both flares are created on the first BoxUtil frame of an activation and then only moved and
     * resized; unapply clears the references so the next activation builds new ones.
     */
    private FlareEntity innerFlare = null; // 内层椭圆光效

    // 烟雾效果开关
    private static final boolean ENABLE_SMOKE_EFFECTS = false;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Only ships get any effect; other entities get no stat changes from apply.
        if(stats.getEntity() instanceof ShipAPI){
            ship =(ShipAPI) stats.getEntity();
            // endLoc is taken from the ship's position and facing on the first frame, before the
            // speed boost has moved it.
            if (once && !targetCalculated) {
                endLoc = evaluateLandLocationForStart(ship);
                targetCalculated = true;
            }
            if(once){
                if (state != State.OUT) {
                    // The flat boosts scale with effectLevel, e.g. +600 max speed at full power
                    // and +300 at level 0.5.
                    stats.getMaxSpeed().modifyFlat(id, 600f * effectLevel);
                    stats.getAcceleration().modifyFlat(id, 600f * effectLevel);
                    stats.getDeceleration().modifyFlat(id, 300f * effectLevel);
                } else {
                    stats.getMaxSpeed().unmodify(id); // to slow down ship to its regular top speed while powering drive down
                }

                // OUT makes the ship visible again, lands it and plays the arrival effects; the
                // else branch below covers IN and ACTIVE, where the ship stays invisible.
                if(state == State.OUT) {
                    ship.setExtraAlphaMult2(1);
                    // Child modules carry their own alpha multiplier, so each one is shown and
                    // hidden together with the hull.
                    if(!ship.getChildModulesCopy().isEmpty()){
                        for (ShipAPI module : ship.getChildModulesCopy()){
                            module.setExtraAlphaMult2(1);
                        }
                    }

                    Vector2f currLoc = ship.getLocation();
                    // Copy of the velocity; its negation is the afterimage offset below.
                    Vector2f diff = new Vector2f(ship.getVelocity());
                    ship.giveCommand(ShipCommand.ACCELERATE, null, 0);// force accelerate

                    lastFrameLoc = new Vector2f(currLoc);
                    // The first OUT frame (onceFx still false) lands the ship at endLoc.
                    if (!onceFx) ship.getLocation().set(endLoc);
                    // The afterimage timer only advances during OUT, so the trail starts once the
                    // ship has landed.
                    afterImage.advance(engine.getElapsedInLastFrame());
                    if (afterImage.intervalElapsed()) {
                        // Afterimage alpha fades with effectLevel as the system powers down.
                        Color c= new Color(AFTER_IMAGE.getRed(),AFTER_IMAGE.getGreen(),AFTER_IMAGE.getBlue(),(int) (AFTER_IMAGE.getAlpha() * effectLevel));
                        // The hull and module afterimages are offset by the negated velocity, so
                        // both trails point the same way.
                        ship.addAfterimage(c, 0, 0, -diff.getX(), -diff.getY(), 0F, .1f, 0f, .1f, false, true, true);
                        if(!ship.getChildModulesCopy().isEmpty()){
                            for (ShipAPI module : ship.getChildModulesCopy()){
                                module.addAfterimage(c, 0, 0, -diff.getX(), -diff.getY(), 0F, .1f, 0f, .1f, false, true, true);
                            }
                        }
                    }

                    // Flare and wave updates need BoxUtil; the arrival flare, sound and ripple
                    // below run either way.
                    if (Moci_bounty_plugin.isBoxUtilAvailable()) {
                        createTargetLocationEffects(state, effectLevel);
                        updateTargetWaveDistortion(state, effectLevel);
                    }
                    // Runs once per OUT phase; the move above has already happened, so the effects
                    // sit at the new location, and the flare is four collision radii wide, e.g.
                    // 400 for a radius of 100.
                    if(!onceFx){
                        onceFx=true;
                        float flareWidth = ship.getCollisionRadius() * 4f;
                        MagicLensFlare.createSharpFlare(engine, ship, ship.getLocation(), 9f, flareWidth, 0f, TARGET_GLOW_1, TARGET_GLOW_2);
                        Global.getSoundPlayer().playSound("Moci_WarpSound2",1f,2f,ship.getLocation() , ship.getVelocity());
                        createOutPhaseRipple(ship.getLocation());
                    }
                } else {
                    // During IN and ACTIVE the hull and every module are drawn with alpha 0.
                    ship.setExtraAlphaMult2(0);
                    if(!ship.getChildModulesCopy().isEmpty()){
                        for (ShipAPI module : ship.getChildModulesCopy()){
                            module.setExtraAlphaMult2(0);
                        }
                    }

                    if (Moci_bounty_plugin.isBoxUtilAvailable()) {
                        createTargetLocationEffects(state, effectLevel);

                        // The wave is created on the first hidden frame at 1.5 radii and intensity
                        // 10; later frames pass it to updateTargetWaveDistortion, which ramps it
                        // up.
                        if (targetWave == null) {
                            targetWave = new WaveDistortion(ship.getLocation(), new Vector2f(0, 0));
                            targetWave.setSize(ship.getCollisionRadius() * 1.5f);
                            targetWave.setIntensity(10.0f);
                            targetWave.setArc(0.0f, 360.0f);
                            targetWave.flip(true);
                            DistortionShader.addDistortion(targetWave);
                        } else {
                            updateTargetWaveDistortion(state, effectLevel);
                        }
                    }
                }
            }else{
                // Activations after the first: max speed and acceleration get the boost,
                // deceleration is untouched, and the ship is not moved.
                if (state == State.OUT) {
                    stats.getMaxSpeed().unmodify(id); // to slow down ship to its regular top speed while powering drive down
                } else {
                    stats.getMaxSpeed().modifyFlat(id, 600f * effectLevel);
                    stats.getAcceleration().modifyFlat(id, 600f * effectLevel);
                }
            }
        }
    }

    /**
     * Keeps two flattened flares on the ship that scale with effectLevel, so they grow during IN,
     * stay full during ACTIVE and shrink back to zero width during OUT, following the ship to the
     * landing point.
     */
    private void createTargetLocationEffects(State state, float effectLevel) {
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) return;

        Vector2f currentLoc = ship.getLocation();

        // 获取系统各阶段持续时间，用于设置闪光效果的fadeOut时间
        float in = ship.getSystem().getChargeUpDur();
        float full = ship.getSystem().getChargeActiveDur();
        float out = ship.getSystem().getChargeDownDur();

        // ========== 外层椭圆光效（最大，低alpha） ==========
        float maxWidth = ship.getCollisionRadius() * 3.0f;
        float minWidth = ship.getCollisionRadius() * 0.0f;
        // Width runs linearly from zero to three collision radii; with radius 100 and effectLevel
        // 0.5 the outer flare is 150 wide and 15 high.
        float currentWidth = minWidth + (maxWidth - minWidth) * effectLevel;
        float currentHeight = currentWidth * 0.1f; // 扁平度10%

        // Created only on the first call of an activation; later calls move and resize the same
        // flare.
        if (outerFlare == null) {
            // IN阶段：创建外层椭圆光效
            Color targetGlow1 = new Color(
                    TARGET_GLOW_1.getRed(),
                    TARGET_GLOW_1.getGreen(),
                    TARGET_GLOW_1.getBlue(),
                    TARGET_GLOW_1.getAlpha()
            );

            Color targetGlow2 = new Color(
                    TARGET_GLOW_2.getRed(),
                    TARGET_GLOW_2.getGreen(),
                    TARGET_GLOW_2.getBlue(),
                    TARGET_GLOW_2.getAlpha()
            );

            // 设置fadeOut时间为三阶段总时间
            float totalTime = in + full + out;
            outerFlare = Moci_BoxBasedUtil.addSharpFlare(
                    currentLoc,
                    0f,
                    currentWidth,
                    currentHeight,
                    targetGlow1,
                    targetGlow2,
                    0f, // angle
                    totalTime, // fadeOut时间：跟随三阶段总时间
                    0.0f, // startFrame
                    1.0f, //endFrame
                    0.5f // fadeInSize
            );
            outerFlare.setFlickMixValue(0.8f);
        } else {
            // 后续阶段：持续更新（让渐变播放完）
            outerFlare.setLocation(currentLoc);
            outerFlare.setSize(currentWidth, currentHeight);
        }

        // ========== 内层椭圆光效（较小，高alpha） ==========
        float innerMaxWidth = ship.getCollisionRadius() * 3.0f * 0.2f;
        float innerMinWidth = ship.getCollisionRadius() * 0.0f * 0.2f;
        // The inner flare is a fifth of the outer one, 30 by 3 in the same example, drawn in the
        // core colour at full alpha for both colours.
        float innerCurrentWidth = innerMinWidth + (innerMaxWidth - innerMinWidth) * effectLevel;
        float innerCurrentHeight = innerCurrentWidth * 0.1f; // 扁平度10%

        if (innerFlare == null) {
            // IN阶段：创建内层椭圆光效
            Color targetCore = new Color(
                    TARGET_CORE.getRed(),
                    TARGET_CORE.getGreen(),
                    TARGET_CORE.getBlue(),
                    255  // 完全不透明
            );

            // 设置fadeOut时间为三阶段总时间
            float totalTime = in + full + out;
            innerFlare = Moci_BoxBasedUtil.addSharpFlare(
                    currentLoc,
                    0f,
                    innerCurrentWidth,
                    innerCurrentHeight,
                    targetCore,
                    targetCore,  // 使用相同颜色
                    0f, // angle
                    totalTime, // fadeOut时间：跟随三阶段总时间
                    0.0f, // startFrame
                    1.0f, //endFrame
                    0.5f // fadeInSize
            );
            innerFlare.setFlickMixValue(0.8f);
        } else {
            // 后续阶段：持续更新（让渐变播放完）
            innerFlare.setLocation(currentLoc);
            innerFlare.setSize(innerCurrentWidth, innerCurrentHeight);
        }
    }

    // 烟雾环效果
    private void createTargetSmokeRing(Vector2f center, float radius, float intensity) {
        // Spawns eight smoke particles around center, each near one 45 degree step, jittered by up
        // to 30 degrees and by up to half the radius, drifting outward at 8 to 20 units per
        // second.
        int particleCount = 8; // 固定8个
        for (int i = 0; i < particleCount; i++) {
            // 环形分布 + 随机偏移
            float angle = (360f / particleCount) * i + MathUtils.getRandomNumberInRange(-30f, 30f);
            float distance = radius + MathUtils.getRandomNumberInRange(-radius * 0.5f, radius * 0.5f);

            Vector2f particlePos = MathUtils.getPointOnCircumference(center, distance, angle);
            Vector2f velocity = Vector2f.sub(particlePos, center, null);
            velocity.normalise();
            velocity.scale(MathUtils.getRandomNumberInRange(8f, 20f));

            // 粒子生命周期
            float duration = MathUtils.getRandomNumberInRange(1.2f, 2.0f);

            // 颜色随机选择
            Color particleColor;
            // Colour is a coin flip between the two smoke colours with alpha scaled by intensity,
            // e.g. intensity 0.5 gives alpha 30 or 25.
            if (MathUtils.getRandomNumberInRange(0f, 1f) < 0.5f) {
                particleColor = new Color(TARGET_SMOKE_1.getRed(), TARGET_SMOKE_1.getGreen(),
                        TARGET_SMOKE_1.getBlue(), (int) (TARGET_SMOKE_1.getAlpha() * intensity));
            } else {
                particleColor = new Color(TARGET_SMOKE_2.getRed(), TARGET_SMOKE_2.getGreen(),
                        TARGET_SMOKE_2.getBlue(), (int) (TARGET_SMOKE_2.getAlpha() * intensity));
            }

            engine.addSmoothParticle(particlePos, velocity,
                    MathUtils.getRandomNumberInRange(radius * 0.4f, radius * 0.8f), // 初始大小
                    MathUtils.getRandomNumberInRange(0.5f, 0.8f), // 亮度
                    duration, particleColor);
        }
    }

    /**
     * Called when the system ends: removes the stat changes and resets the per-activation flags so
     * a new target and new effects are built next time; clearing once also turns off the jump for
     * later activations.
     */
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getMaxSpeed().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        once=false;
        elapsed=0;
        targetCalculated = false;
        onceFx=false;

        // A wave still present because OUT ended before effectLevel fell under 0.1 fades over 0.2
        // seconds and is released.
        if (targetWave != null) {
            targetWave.fadeOutSize(0.2f);
            targetWave = null;
        }

        outerFlare = null;
        innerFlare = null;
    }

    /** find a clear location on the map in front of the ship. */
    protected Vector2f evaluateLandLocationForStart(ShipAPI ship) {
        // Distance is the smaller of a fraction of map height and min(max speed + 400, 600) times
        // the initial deployment burn duration; e.g. max speed 100 and burn 1.5 give 500 * 1.5 =
        // 750, unless half the map height is smaller.
        float dist = 0;
        float frac = 0.50f;
        // Within the first tenth of a second of combat the map-height cap drops to a quarter.
        if (Global.getCombatEngine().getTotalElapsedTime(false) < 0.1f) {
            frac = 0.25f;
        }

        // In simulation dist stays 0, so the search starts at the ship's own position.
        if (!Global.getCombatEngine().isSimulation()) {
            dist = Math.min(
                    Global.getCombatEngine().getMapHeight() * frac,
                    Math.min(ship.getMaxSpeedWithoutBoost() + 400f, 600f) * engine.getContext().getInitialDeploymentBurnDuration());
        }

        Vector2f base = ship.getLocation();
        // The offset points along the ship's facing, so the landing spot is straight ahead.
        Vector2f extend = (Vector2f) Misc.getUnitVectorAtDegreeAngle(ship.getFacing()).scale(dist);
        Vector2f predictedLandLocation = Vector2f.add(extend, base, null);

        return findClearLocation(predictedLandLocation, ship.getCollisionRadius());
    }


    /**
     * Only checks for collision with ships, but with their *shield* radius.
     * Asteroids are checked the same way, but radius is simply their collision radius.
     * <br>
     * If location is not clear, will try to return a location that *is* clear.
     */
    private static Vector2f findClearLocation(Vector2f dest, float checkDist) {
        // Tries dest first, then rings at 50, 100, 200, 400, 800 and 1600 units as distIndex
        // doubles from 1 to 32; each ring starts at a random angle and steps 30 to 90 degrees,
        // testing 4 to 12 points, and the first clear point is returned.
        if (isLocationClear(dest, checkDist)) return dest;

        float incr = 50f;
        WeightedRandomPicker<Vector2f> tested = new WeightedRandomPicker();

        for (float distIndex = 1; distIndex <= 32; distIndex *= 2f) {
            float start = (float) Math.random() * 360f;
            for (float angle = start; angle < start + 360f; angle += 30f + (float) Math.random() * 60f) {
                Vector2f loc = Misc.getUnitVectorAtDegreeAngle(angle);
                loc.scale(incr * distIndex);
                // Adds dest into loc in place, turning the offset into an absolute point.
                Vector2f.add(dest, loc, loc);
                tested.add(loc);
                if (isLocationClear(loc, checkDist)) return loc;
            }
        }

        // If no tested point is clear, a random tested point is returned, so the ship may still
        // land overlapping something.
        if (tested.isEmpty()) return dest;
        return tested.pick();
    }

    /**
     * A point is clear when it lies more than checkDist outside every ship's shield radius and
     * every asteroid's collision radius; e.g. a ship with shield radius 300 at distance 350 blocks
     * checkDist 100, since 350 < 400. Fighters and shuttle pods are skipped, and pieces use their
     * location and collision radius.
     */
    private static boolean isLocationClear(Vector2f loc, float checkDist) {
        for (ShipAPI other : Global.getCombatEngine().getShips()) {
            if (other.isShuttlePod() || other.isFighter()) continue;

            Vector2f otherLoc = other.getShieldCenterEvenIfNoShield();
            float otherR = other.getShieldRadiusEvenIfNoShield();
            if (other.isPiece()) {
                otherLoc = other.getLocation();
                otherR = other.getCollisionRadius();
            }

            float dist = Misc.getDistance(loc, otherLoc);
            if (dist < otherR + checkDist) return false;
        }

        for (CombatEntityAPI other : Global.getCombatEngine().getAsteroids()) {
            float dist = Misc.getDistance(loc, other.getLocation());
            if (dist < other.getCollisionRadius() + checkDist) return false;
        }

        return true;
    }

    /**
     * Drives the wave from the phase: IN raises intensity from 10 to 50 and size from 1.5 to 2
     * radii (level 0.5 gives 30 and 1.75), ACTIVE holds 50 and 2 radii, and OUT turns the flip off
     * while intensity falls from 50 toward 0 and size goes from 1.5 to 2 radii.
     */
    private void updateTargetWaveDistortion(State state, float effectLevel) {
        if (targetWave == null) return;

        switch (state) {
            case IN:
                // 加载阶段：扭曲场强度渐增
                targetWave.flip(true);
                float inIntensity = effectLevel * 40.0f + 10.0f;

                // The location is set every frame so the wave follows the ship, including the move
                // to endLoc.
                targetWave.setLocation(ship.getLocation());
                targetWave.setSize(ship.getCollisionRadius() * (1.5f + effectLevel * 0.5f));
                targetWave.setIntensity(inIntensity);
                break;

            case ACTIVE:
                // 激活阶段：保持最强状态
                targetWave.flip(true);
                targetWave.setLocation(ship.getLocation());
                targetWave.setSize(ship.getCollisionRadius() * 2.0f);
                targetWave.setIntensity(50.0f);
                break;

            case OUT:
                // 退出阶段：扭曲场逐渐消散
                targetWave.flip(false);
                float outIntensity = effectLevel * 50.0f;

                targetWave.setLocation(ship.getLocation());
                targetWave.setSize(ship.getCollisionRadius() * (2.0f - effectLevel * 0.5f));
                targetWave.setIntensity(outIntensity);

                // 逐渐减弱并最终移除
                if (effectLevel < 0.1f) {
                    targetWave.fadeOutSize(0.2f);
                    targetWave = null;
                }
                break;
        }
    }

    /**
     * One ripple at the arrival point: a 0.6 second life at 100 frames per second gives 60 frames,
     * the radius is four collision radii, size fades in over 0.12 seconds and intensity fades out
     * over the whole life.
     */
    private void createOutPhaseRipple(Vector2f location) {
        float lifetime = 0.6f;
        float radius = ship.getCollisionRadius() * 4.0f;

        RippleDistortion ripple = new RippleDistortion();
        ripple.setLocation(location);
        ripple.setIntensity(120f);
        ripple.setLifetime(lifetime);
        ripple.setFrameRate(60f / lifetime);
        ripple.setCurrentFrame(0);
        ripple.setSize(radius);
        ripple.fadeInSize(0.2f * lifetime);
        ripple.fadeOutIntensity(lifetime);
        ripple.flip(true); // 扭曲内部 → 花屏效果
        DistortionShader.addDistortion(ripple);
    }
}
