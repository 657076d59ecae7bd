/*
 * Animates a jointed eight-segment tail for every live ship of one hull ID, and hides that ship's
 * weapon in the "TAIL" slot. init resets all per-ship maps, loads one sprite per segment, records
 * each sprite's height as its length, and registers a layered renderer that receives the sprite
 * and length arrays and the tailStates map. Each unpaused frame, advance drops ships that are no
 * longer valid, then for each matching ship it blanks the tail weapon's sprites and runs
 * calculateTailPhysics. That method merges motion, damage, flux, combat and ship-system effects
 * into one bend for the root segment, then chains every later segment off its parent to fill in
 * each segment's angle and position.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_ShroudedDragonTailCombatPlugin extends BaseEveryFrameCombatPlugin {
    /**
     * Only ships whose hull spec ID equals this string get a tail.
     */
    private static final String SHIP_ID = "Moci_ShroudedDragon";
    private static final String TAIL_WEAPON_ID = "TAIL";
    private static final int NUM_SEGMENTS = 8;
    /**
     * Segment i is loaded from this prefix plus i plus the suffix, so indices 0 to 7 each need
     * their own image.
     */
    private static final String SPRITE_PATH_PREFIX = "graphics/ships/VIII/ShroudedDragon/tail/Moci_ShroudedDragon_tail_0";
    private static final String SPRITE_PATH_SUFFIX = ".png";
    /**
     * Tail root in ship-local space, 36 units behind the hull center; calculateTailPhysics rotates
     * it by facing and adds the ship location.
     */
    private static final Vector2f MOUNT_LOCATION = new Vector2f(-36f, 0f);
    /**
     * Each joint sits this fraction of the segment length beyond the previous one, so neighbouring
     * segments overlap by 18%.
     */
    private static final float OVERLAP_FACTOR = 0.82f;
    private static final float TAIL_TIP_PIVOT_OFFSET = 0.14f;
    private static final float TAIL_TIP_OVERLAP_BONUS = 0.03f;
    private static final float BONE_ROOT_MAX_ANGLE = 25f;
    private static final float BONE_SECOND_BASE_ANGLE = 12f;
    private static final float BONE_ANGLE_INCREMENT = 4f;
    private static final float BONE_MID_SECTION_BONUS = 10f;
    /**
     * Rate constants feed 1 - exp(-speed * amount), so smoothing does not depend on frame rate; at
     * 8 and 1/60 s about 12.5% of the gap closes per frame.
     */
    private static final float ROOT_LERP_SPEED = 8f;
    private static final float FOLLOW_LERP_SPEED = 12f;
    private static final float SWING_FREQUENCY = 0.3f;
    private static final float SWING_AMPLITUDE = 35f;
    private static final float BALANCE_RESPONSE = 0.8f;
    private static final float BALANCE_MAX_ANGLE = 35f;
    private static final float SWING_SUPPRESS_RATE = 0.02f;
    private static final float SWING_MIN_AMPLITUDE = 0.2f;
    private static final float INERTIA_RESPONSE = 0.015f;
    private static final float INERTIA_MAX_ANGLE = 25f;
    private static final float STRAFE_RESPONSE = 0.8f;
    private static final float STRAFE_MAX_ANGLE = 30f;
    private static final float DAMAGE_TWITCH_THRESHOLD = 0.02f;
    private static final float DAMAGE_TWITCH_STRENGTH = 30f;
    private static final float DAMAGE_TWITCH_DECAY = 5f;
    private static final float SEVERE_DAMAGE_THRESHOLD = 0.08f;
    private static final float SEVERE_DAMAGE_SPASM_FREQ = 25f;
    private static final float SEVERE_DAMAGE_SPASM_AMP = 6f;
    private static final float SEVERE_DAMAGE_DECAY = 2f;
    private static final float OVERLOAD_STIFFNESS = 0.85f;
    private static final float COMBAT_FREQUENCY_MULT = 1.5f;
    private static final float COMBAT_AMPLITUDE_MULT = 1.3f;
    private static final float COMBAT_RANGE = 1500f;
    private static final float FLUX_STIFFNESS_RATE = 0.5f;
    private static final float FLUX_TREMOR_THRESHOLD = 0.7f;
    private static final float FLUX_TREMOR_AMPLITUDE = 8f;
    private static final float FLUX_TREMOR_FREQUENCY = 15f;
    private static final float ENGINE_STRAIGHTEN_THRESHOLD = 0.5f;
    private static final float ENGINE_STRAIGHTEN_MAX = 0.7f;
    private static final float MANEUVER_SUPPRESS_THRESHOLD = 0.3f;
    private static final float MANEUVER_SUPPRESS_MAX = 0.85f;
    private static final float SYSTEM_FLICK_STRENGTH = 45f;
    private static final float SYSTEM_FLICK_DECAY = 4f;

    private CombatEngineAPI engine;
    private SpriteAPI[] sprites = new SpriteAPI[NUM_SEGMENTS];
    private float[] lengths = new float[NUM_SEGMENTS];
    /**
     * Per-ship maps keyed by the ShipAPI instance. tailStates is also handed to the renderer; the
     * others carry values from one frame to the next.
     */
    private ConcurrentHashMap<ShipAPI, Moci_ShroudedDragonTailRenderer.TailState> tailStates = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, WeaponAPI> cachedTailWeapons = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> swingPhase = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Vector2f> prevShipVelocity = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> prevHullLevel = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> damageTwitchAngle = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Boolean> prevSystemActive = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> systemFlickAngle = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> severeDamageStiffness = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ShipAPI, Float> severeDamagePhase = new ConcurrentHashMap<>();
    private boolean rendererAdded = false;
    private Moci_ShroudedDragonTailRenderer rendererInstance;
    /**
     * Scratch vectors, rewritten from scratch on every calculateTailPhysics call, so they carry
     * nothing between ships.
     */
    private final Vector2f tempVec1 = new Vector2f();
    private final Vector2f tempVec2 = new Vector2f();
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Runs once per combat: empties all per-ship state, reloads the segment sprites and adds a new
     * renderer instance.
     */
    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
        tailStates.clear();
        cachedTailWeapons.clear();
        swingPhase.clear();
        prevShipVelocity.clear();
        prevHullLevel.clear();
        damageTwitchAngle.clear();
        prevSystemActive.clear();
        systemFlickAngle.clear();
        severeDamageStiffness.clear();
        severeDamagePhase.clear();
        rendererAdded = false;

        for (int i = 0; i < NUM_SEGMENTS; i++) {
            try {
                String spritePath = SPRITE_PATH_PREFIX + i + SPRITE_PATH_SUFFIX;
                sprites[i] = Global.getSettings().getSprite(spritePath);
                // A missing sprite gives length 0, which calculateTailPhysics later replaces with
                // 1 so the chain still advances.
                lengths[i] = sprites[i] != null ? sprites[i].getHeight() : 0f;
            } catch (Exception e) {
                Global.getLogger(getClass()).warn("Failed to load tail sprite " + i + ": " + e.getMessage());
                // A failed load is logged and leaves a null slot rather than stopping the
                // remaining segments from loading.
                sprites[i] = null;
                lengths[i] = 0f;
            }
        }

        if (!rendererAdded && engine != null) {
            try {
                // The renderer gets the arrays and the tailStates map itself, so states created
                // later in advance are added to that same map.
                rendererInstance = new Moci_ShroudedDragonTailRenderer(sprites, lengths, tailStates);
                engine.addLayeredRenderingPlugin(rendererInstance);
                rendererAdded = true;
            } catch (Exception e) {
                Global.getLogger(getClass()).error("Failed to add tail renderer: " + e.getMessage());
            }
        }
    }

    /**
     * Pruning runs before the update loop, so a ship that stopped being valid this frame gets no
     * further update.
     */
    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine == null || engine.isPaused()) return;

        Iterator<ShipAPI> tailIter = tailStates.keySet().iterator();
        while (tailIter.hasNext()) {
            ShipAPI ship = tailIter.next();
            // Removing through the iterator is allowed on a ConcurrentHashMap key set;
            // cleanupShipState then clears the same ship from every other map except tailStates.
            if (!isShipValid(ship)) {
                tailIter.remove();
                cleanupShipState(ship);
            }
        }

        // The weapon cache is pruned on its own because hideTailWeapon can cache a ship before any
        // tail state exists for it.
        Iterator<ShipAPI> cacheIter = cachedTailWeapons.keySet().iterator();
        while (cacheIter.hasNext()) {
            if (!isShipValid(cacheIter.next())) cacheIter.remove();
        }

        for (ShipAPI ship : engine.getShips()) {
            if (!isTargetShip(ship)) continue;

            hideTailWeapon(ship);

            Moci_ShroudedDragonTailRenderer.TailState state = tailStates.get(ship);
            // The first frame a ship is seen, all segments start pointing straight back from its
            // facing.
            if (state == null) {
                state = createInitialTailState(ship);
                tailStates.put(ship, state);
            }
            calculateTailPhysics(ship, state, amount);
        }
    }

    /**
     * Valid means non-null, alive, not a hulk and still in play in the engine; isTargetShip adds
     * the hull ID check on top.
     */
    private boolean isShipValid(ShipAPI ship) {
        return ship != null && ship.isAlive() && !ship.isHulk() && engine.isEntityInPlay(ship);
    }

    private boolean isTargetShip(ShipAPI ship) {
        return isShipValid(ship) && SHIP_ID.equals(ship.getHullSpec().getHullId());
    }

    private Moci_ShroudedDragonTailRenderer.TailState createInitialTailState(ShipAPI ship) {
        Moci_ShroudedDragonTailRenderer.TailState state = new Moci_ShroudedDragonTailRenderer.TailState();
        float initialAngle = MathUtils.clampAngle(ship.getFacing() + 180f);
        for (int i = 0; i < NUM_SEGMENTS; i++) {
            Moci_ShroudedDragonTailRenderer.SegmentData segment = new Moci_ShroudedDragonTailRenderer.SegmentData();
            segment.angle = initialAngle;
            state.segments.add(segment);
        }
        return state;
    }

    /**
     * Finds the weapon whose slot ID is "TAIL", caches it, and blanks its main, barrel, under and
     * glow sprites every frame. A ship with no such slot is searched again on each call.
     */
    private void hideTailWeapon(ShipAPI ship) {
        WeaponAPI tailWeapon = cachedTailWeapons.get(ship);
        if (tailWeapon == null) {
            for (WeaponAPI weapon : ship.getAllWeapons()) {
                if (TAIL_WEAPON_ID.equals(weapon.getSlot().getId())) {
                    tailWeapon = weapon;
                    cachedTailWeapons.put(ship, weapon);
                    break;
                }
            }
        }
        if (tailWeapon != null) {
            try {
                hideSprite(tailWeapon.getSprite());
                hideSprite(tailWeapon.getBarrelSpriteAPI());
                hideSprite(tailWeapon.getUnderSpriteAPI());
                hideSprite(tailWeapon.getGlowSpriteAPI());
            } catch (Exception e) {
                cachedTailWeapons.remove(ship);
            }
        }
    }

    private void hideSprite(SpriteAPI sprite) {
        if (sprite != null) {
            // Both alpha and color are zeroed, so the sprite stays invisible even if only one of
            // them is honoured.
            sprite.setAlphaMult(0f);
            sprite.setColor(TRANSPARENT);
        }
    }

    /**
     * Leaves tailStates alone because the caller has already removed that entry through its
     * iterator.
     */
    private void cleanupShipState(ShipAPI ship) {
        cachedTailWeapons.remove(ship);
        swingPhase.remove(ship);
        prevShipVelocity.remove(ship);
        prevHullLevel.remove(ship);
        damageTwitchAngle.remove(ship);
        prevSystemActive.remove(ship);
        systemFlickAngle.remove(ship);
        severeDamageStiffness.remove(ship);
        severeDamagePhase.remove(ship);
    }

    /**
     * Sums several angle offsets into a target bend for the root, eases each segment toward its
     * target relative to its parent, clamps it to a per-joint limit, then walks joint positions
     * outward from the mount point. Angles are in degrees, the same convention as ship facing.
     */
    private void calculateTailPhysics(ShipAPI ship, Moci_ShroudedDragonTailRenderer.TailState state, float amount) {
        Vector2f shipLocation = ship.getLocation();
        Vector2f shipVelocity = ship.getVelocity();
        float shipFacing = ship.getFacing();
        float shipAngularVel = ship.getAngularVelocity();
        float shipSpeed = shipVelocity.length();

        // Rest direction of the tail: straight opposite the ship's facing, e.g. facing 30 gives
        // 210.
        final float baseAngle = MathUtils.clampAngle(shipFacing + 180f);

        // Turning swings the tail the other way: an angular velocity of 50 gives -40, which is
        // clamped to -35.
        float balanceBend = -shipAngularVel * BALANCE_RESPONSE;
        balanceBend = Math.max(-BALANCE_MAX_ANGLE, Math.min(BALANCE_MAX_ANGLE, balanceBend));

        float inertiaBend = 0f;
        float facingRad = (float) Math.toRadians(shipFacing);
        // (sideX, sideY) is the facing direction rotated 90 degrees counterclockwise, the ship's
        // lateral axis.
        float sideX = -(float) Math.sin(facingRad);
        float sideY = (float) Math.cos(facingRad);

        Vector2f prevVel = prevShipVelocity.get(ship);
        // With no velocity from a previous frame, or a frame shorter than 0.001 s, inertia stays
        // 0, which avoids dividing by a near-zero time step.
        if (prevVel != null && amount > 0.001f) {
            float accelX = (shipVelocity.x - prevVel.x) / amount;
            float accelY = (shipVelocity.y - prevVel.y) / amount;
            float sideAccel = accelX * sideX + accelY * sideY;
            inertiaBend = -sideAccel * INERTIA_RESPONSE;
            inertiaBend = Math.max(-INERTIA_MAX_ANGLE, Math.min(INERTIA_MAX_ANGLE, inertiaBend));
        }
        // A copy is stored so that later changes to the ship's velocity vector cannot alter the
        // saved sample.
        prevShipVelocity.put(ship, new Vector2f(shipVelocity));

        float strafeBend = 0f;
        final float maxSpeed = ship.getMaxSpeed();
        if (maxSpeed > 0.01f) {
            float sideVelocity = shipVelocity.x * sideX + shipVelocity.y * sideY;
            float strafePct = sideVelocity / maxSpeed;
            // Lateral speed as a share of max speed: 100 sideways at max speed 200 gives 0.5 * 30
            // * 0.8 = 12 degrees.
            strafeBend = strafePct * STRAFE_MAX_ANGLE * STRAFE_RESPONSE;
            strafeBend = Math.max(-STRAFE_MAX_ANGLE, Math.min(STRAFE_MAX_ANGLE, strafeBend));
        }

        float twitchBend = 0f;
        float currentHullLevel = ship.getHullLevel();
        Float prevHull = prevHullLevel.get(ship);
        Float currentTwitch = damageTwitchAngle.get(ship);
        if (currentTwitch == null) currentTwitch = 0f;
        Float currentStiffness = severeDamageStiffness.get(ship);
        if (currentStiffness == null) currentStiffness = 0f;
        Float spasmPhase = severeDamagePhase.get(ship);
        if (spasmPhase == null) spasmPhase = 0f;

        // No twitch on the first frame, when there is no previous hull level. A loss above 0.08
        // sets full stiffness and a ±45 kick; a loss above 0.02 kicks by 30 * min(loss * 10, 1),
        // e.g. 0.05 gives ±15. The sign is random.
        if (prevHull != null) {
            float hullDamage = prevHull - currentHullLevel;
            if (hullDamage > SEVERE_DAMAGE_THRESHOLD) {
                currentStiffness = 1f;
                float twitchDir = Math.random() > 0.5 ? 1f : -1f;
                currentTwitch = twitchDir * DAMAGE_TWITCH_STRENGTH * 1.5f;
            } else if (hullDamage > DAMAGE_TWITCH_THRESHOLD) {
                float twitchDir = Math.random() > 0.5 ? 1f : -1f;
                currentTwitch = twitchDir * DAMAGE_TWITCH_STRENGTH * Math.min(hullDamage * 10f, 1f);
            }
        }
        prevHullLevel.put(ship, currentHullLevel);

        // The twitch decays by exp(-5 * amount), about 0.92 per frame at 60 fps, and snaps to 0
        // once it drops under 0.1 degrees.
        if (Math.abs(currentTwitch) > 0.1f) {
            currentTwitch *= (float) Math.exp(-DAMAGE_TWITCH_DECAY * amount);
            twitchBend = currentTwitch;
        } else {
            currentTwitch = 0f;
        }
        damageTwitchAngle.put(ship, currentTwitch);

        boolean isOverloaded = ship.getFluxTracker().isOverloaded();
        if (isOverloaded) {
            // Overload keeps stiffness at least 0.85 and, below, also stops it decaying, so the
            // spasm lasts as long as the overload.
            currentStiffness = Math.max(currentStiffness, OVERLOAD_STIFFNESS);
        }

        float spasmBend = 0f;
        if (currentStiffness > 0.01f) {
            // The spasm oscillates at 25 Hz with a peak of 6 * stiffness degrees; its phase is
            // kept per ship so the wave stays continuous across frames.
            spasmPhase += amount * SEVERE_DAMAGE_SPASM_FREQ * 2f * (float) Math.PI;
            spasmBend = SEVERE_DAMAGE_SPASM_AMP * currentStiffness * (float) Math.sin(spasmPhase);
            if (!isOverloaded) {
                currentStiffness *= (float) Math.exp(-SEVERE_DAMAGE_DECAY * amount);
            }
        } else {
            currentStiffness = 0f;
        }
        severeDamageStiffness.put(ship, currentStiffness);
        severeDamagePhase.put(ship, spasmPhase);

        boolean inCombat = false;
        // The ship counts as in combat if any ship with a different owner, not a hulk or shuttle
        // pod, is within 1500; that speeds the swing 1.5x and enlarges it 1.3x.
        for (ShipAPI enemy : engine.getShips()) {
            if (enemy.getOwner() != ship.getOwner() && !enemy.isHulk() && !enemy.isShuttlePod()) {
                float dist = MathUtils.getDistance(ship, enemy);
                if (dist < COMBAT_RANGE) {
                    inCombat = true;
                    break;
                }
            }
        }
        float combatFreqMult = inCombat ? COMBAT_FREQUENCY_MULT : 1f;
        float combatAmpMult = inCombat ? COMBAT_AMPLITUDE_MULT : 1f;

        float fluxLevel = ship.getFluxLevel();
        // Flux limits the swing: full flux halves it (1 - 1 * 0.5).
        float fluxStiffness = 1f - fluxLevel * FLUX_STIFFNESS_RATE;
        float tremorBend = 0f;
        // Above 70% flux a tremor is added. At flux 0.85 the intensity is 0.5, a 4-degree peak;
        // the frequency is the swing phase scaled by 15 / 0.3 = 50.
        if (fluxLevel > FLUX_TREMOR_THRESHOLD) {
            float tremorIntensity = (fluxLevel - FLUX_TREMOR_THRESHOLD) / (1f - FLUX_TREMOR_THRESHOLD);
            Float phase = swingPhase.get(ship);
            if (phase == null) phase = 0f;
            tremorBend = FLUX_TREMOR_AMPLITUDE * tremorIntensity *
                         (float) Math.sin(phase * FLUX_TREMOR_FREQUENCY / SWING_FREQUENCY);
        }

        float engineStraighten = 1f;
        float speedPct = maxSpeed > 0.01f ? shipSpeed / maxSpeed : 0f;
        // Above half of max speed the swing shrinks: at 75% speed the factor is 0.5, so the swing
        // is scaled by 1 - 0.35 = 0.65.
        if (speedPct > ENGINE_STRAIGHTEN_THRESHOLD) {
            float speedFactor = Math.min((speedPct - ENGINE_STRAIGHTEN_THRESHOLD) /
                                         (1f - ENGINE_STRAIGHTEN_THRESHOLD), 1f);
            engineStraighten = 1f - speedFactor * ENGINE_STRAIGHTEN_MAX;
        }

        float systemFlick = 0f;
        boolean systemActive = ship.getSystem() != null && ship.getSystem().isActive();
        Boolean prevActive = prevSystemActive.get(ship);
        Float currentFlick = systemFlickAngle.get(ship);
        if (currentFlick == null) currentFlick = 0f;

        // A flick fires only when the system goes from inactive to active, and never on a ship's
        // first frame, when no previous state is stored.
        if (prevActive != null && !prevActive && systemActive) {
            float flickDir = Math.random() > 0.5 ? 1f : -1f;
            currentFlick = flickDir * SYSTEM_FLICK_STRENGTH;
        }
        prevSystemActive.put(ship, systemActive);

        if (Math.abs(currentFlick) > 0.1f) {
            currentFlick *= (float) Math.exp(-SYSTEM_FLICK_DECAY * amount);
            systemFlick = currentFlick;
        } else {
            currentFlick = 0f;
        }
        systemFlickAngle.put(ship, currentFlick);

        final float maxTurnRate = ship.getMaxTurnRate();
        // turnPct can exceed 1 if angular velocity goes past the max turn rate; that is why the
        // swing suppression below has a floor.
        float turnPct = maxTurnRate > 0.01f ? Math.abs(shipAngularVel) / maxTurnRate : 0f;

        float forwardX = (float) Math.cos(facingRad);
        float forwardY = (float) Math.sin(facingRad);
        float forwardVelocity = shipVelocity.x * forwardX + shipVelocity.y * forwardY;
        float forwardPct = maxSpeed > 0.01f ? Math.abs(forwardVelocity) / maxSpeed : 0f;
        float sidePct = maxSpeed > 0.01f ? Math.abs(shipVelocity.x * sideX + shipVelocity.y * sideY) / maxSpeed : 0f;

        // Sideways motion weighs most. Forward at 50% with no strafing or turning gives 0.4, so
        // suppression is (0.4 - 0.3) / 0.7 = 0.143, scaled by 0.85, which leaves about 0.88 of the
        // swing.
        float maneuverIntensity = Math.min(1f, forwardPct * 0.8f + sidePct * 1.2f + turnPct * 0.6f);
        float maneuverSuppress = 1f;
        if (maneuverIntensity > MANEUVER_SUPPRESS_THRESHOLD) {
            float suppressFactor = (maneuverIntensity - MANEUVER_SUPPRESS_THRESHOLD) /
                                   (1f - MANEUVER_SUPPRESS_THRESHOLD);
            maneuverSuppress = 1f - suppressFactor * MANEUVER_SUPPRESS_MAX;
        }

        // A turn at max rate halves the idle swing; the 0.2 floor applies only once turnPct passes
        // 1.6.
        float swingSuppress = Math.max(SWING_MIN_AMPLITUDE, 1f - turnPct * 0.5f);

        tempVec1.set(MOUNT_LOCATION);
        tempVec2.set(0, 0);
        Vector2f baseMountPoint = VectorUtils.rotateAroundPivot(tempVec1, tempVec2, shipFacing);
        Vector2f.add(baseMountPoint, shipLocation, baseMountPoint);

        // tempVec1 from here on is the running joint: each segment's position is measured from it,
        // then it moves along the segment.
        tempVec1.set(baseMountPoint);

        Float phase = swingPhase.get(ship);
        if (phase == null) phase = 0f;
        // The idle swing is 0.3 Hz out of combat and 0.45 Hz in it, and its phase also drives the
        // flux tremor.
        phase += amount * SWING_FREQUENCY * combatFreqMult * 2f * (float) Math.PI;
        swingPhase.put(ship, phase);
        float swingBend = SWING_AMPLITUDE * swingSuppress * maneuverSuppress * engineStraighten *
                          fluxStiffness * combatAmpMult * (float) Math.sin(phase);

        float maneuverBoost = 1f + maneuverIntensity * 0.5f;
        // Strafe, inertia and balance each have their own clamp, but this boosted sum does not;
        // the joint limit caps it later.
        float maneuverBend = (strafeBend + inertiaBend + balanceBend) * maneuverBoost;

        float rootTargetBend = swingBend + maneuverBend + twitchBend + tremorBend + systemFlick;

        for (int i = 0; i < state.segments.size(); i++) {
            Moci_ShroudedDragonTailRenderer.SegmentData segment = state.segments.get(i);
            float segmentLength = getSegmentLength(i);
            if (segmentLength <= 0) segmentLength = 1f;

            // Each bend is relative to the parent segment (or to the rest direction for the root),
            // so the root's bend carries the whole tail with it.
            float parentAngle = (i == 0) ? baseAngle : state.segments.get(i - 1).angle;
            float currentBend = MathUtils.getShortestRotation(parentAngle, segment.angle);

            // This reads the stiffness just stored above, after this frame's decay, and it also
            // weights spasmBend, which already contains stiffness once.
            Float stiffness = severeDamageStiffness.get(ship);
            if (stiffness == null) stiffness = 0f;

            float targetBend;
            float lerpSpeed;
            if (i == 0) {
                float normalTarget = rootTargetBend;
                float stiffTarget = spasmBend;
                // Stiffness blends the root from its normal target toward the spasm: at stiffness
                // 1 the motion bends are ignored entirely.
                targetBend = normalTarget * (1f - stiffness) + stiffTarget * stiffness;
                lerpSpeed = ROOT_LERP_SPEED + stiffness * 10f;
            } else {
                // Later segments aim for zero bend, meaning straight in line with their parent,
                // plus a spasm that fades along the tail, e.g. segment 7 gets 30% of it.
                float segmentSpasm = spasmBend * stiffness * (1f - i * 0.1f);
                targetBend = segmentSpasm;
                lerpSpeed = FOLLOW_LERP_SPEED + stiffness * 8f;
            }

            float lerpFactor = 1f - (float) Math.exp(-lerpSpeed * amount);
            float newBend = currentBend + (targetBend - currentBend) * lerpFactor;

            float maxAngle = getBoneMaxAngle(i);
            // Bends are clamped to the joint's limit from getBoneMaxAngle, keeping their sign.
            if (Math.abs(newBend) > maxAngle) {
                newBend = Math.signum(newBend) * maxAngle;
            }

            segment.angle = MathUtils.clampAngle(parentAngle + newBend);

            // The segment position lies pivotOffset along the segment from its joint, the midpoint
            // except on the tip.
            float pivotOffset = calculatePivotOffset(i, segmentLength);
            float radAngle = (float) Math.toRadians(segment.angle);
            tempVec2.set((float) Math.cos(radAngle) * pivotOffset,
                         (float) Math.sin(radAngle) * pivotOffset);
            Vector2f.add(tempVec1, tempVec2, segment.position);

            float overlapFactor = calculateOverlapFactor(i);
            float linkDistance = segmentLength * overlapFactor;
            tempVec2.set((float) Math.cos(radAngle) * linkDistance,
                         (float) Math.sin(radAngle) * linkDistance);
            // Moves the joint on by the overlapped length so the next segment attaches there.
            Vector2f.add(tempVec1, tempVec2, tempVec1);
        }
    }

    /**
     * The tip segment is placed at 14% of its length from its joint instead of at half, e.g. 7
     * rather than 25 for a length of 50.
     */
    private float calculatePivotOffset(int segmentIndex, float segmentLength) {
        if (segmentIndex == NUM_SEGMENTS - 1) {
            return segmentLength * TAIL_TIP_PIVOT_OFFSET;
        }
        return segmentLength / 2f;
    }

    /**
     * Only segment 6, the one before the tip, uses 0.85; that lengthens the link the tip hangs
     * from.
     */
    private float calculateOverlapFactor(int segmentIndex) {
        if (segmentIndex == NUM_SEGMENTS - 2) {
            return OVERLAP_FACTOR + TAIL_TIP_OVERLAP_BONUS;
        }
        return OVERLAP_FACTOR;
    }

    /**
     * Out-of-range indices return 0, which the caller turns into 1.
     */
    private float getSegmentLength(int index) {
        if (index >= 0 && index < lengths.length) return lengths[index];
        return 0f;
    }

    /**
     * Bend limits by index 0 to 7 are 25, 12, 26, 30, 34, 28, 32 and 36 degrees; segments 2 to 4
     * get the extra 10.
     */
    private float getBoneMaxAngle(int segmentIndex) {
        if (segmentIndex == 0) return BONE_ROOT_MAX_ANGLE;
        float baseAngle = BONE_SECOND_BASE_ANGLE + (segmentIndex - 1) * BONE_ANGLE_INCREMENT;
        if (segmentIndex >= 2 && segmentIndex <= 4) baseAngle += BONE_MID_SECTION_BONUS;
        return baseAngle;
    }
}
