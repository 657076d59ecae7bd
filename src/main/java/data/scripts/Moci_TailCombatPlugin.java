/*
 * Each unpaused combat frame, ships whose hull id matches are given a 20-segment chained tail
 * whose positions and angles are written into per-ship TailState objects held in tailStates. The
 * same map is handed by reference to a layered renderer that init builds and registers, so init
 * must run before advance and the renderer sees every in-place update without being re-added.
 * Segment 0 eases toward the reverse of the follow weapon's angle (or of the ship's facing), is
 * pushed against the ship's spin, and is held within 15 degrees of that reverse angle. Each later
 * segment eases toward its predecessor's angle and hangs from a point half a segment further along
 * the chain.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_TailCombatPlugin extends BaseEveryFrameCombatPlugin {

    private static final String SHIP_ID = "Moci_ReinWeissRitter";
    private static final String TAIL_WEAPON_ID = "TAIL";
    private static final String TAIL_S_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_s.png";
    private static final String TAIL_M_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_m.png";
    private static final String TAIL_L_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_l.png";

    /**
     * Together with one medium and one large segment this gives 20 segments, indices 0–17 small,
     * 18 medium, 19 large.
     */
    private static final int NUM_S_SEGMENTS = 18;
    /**
     * Multiplied by the frame time, this is the fraction of the remaining angle gap closed per
     * frame: at 1/60 s, 6/60 closes 10% of the gap.
     */
    private static final float SMOOTHING_FACTOR = 6f; // 平滑因子，值越大效果越灵敏
    /**
     * Scales the ship's angular velocity in degrees per second into an angle offset: turning at 30
     * deg/s shifts segment 0's target by -15 degrees.
     */
    private static final float INERTIA_FACTOR = 0.5f; // 惯性因子，值越大惯性越明显

    /**
     * Offset from the ship's centre at facing 0; it is rotated by the current facing and used only
     * when no ARM_R_MAIN slot exists.
     */
    private static final Vector2f MOUNT_LOCATION = new Vector2f(-46f, -34f);
    private static final String FOLLOW_WEAPON_ID = "ARM_R_MAIN";
    private CombatEngineAPI engine;
    private SpriteAPI spriteS;
    private SpriteAPI spriteM;
    private SpriteAPI spriteL;
    /**
     * Segment lengths come from sprite heights and stay 0 if a sprite is missing.
     */
    private float lengthS = 0;
    private float lengthM = 0;
    private float lengthL = 0;

    // 存储每个舰船的尾巴状态
    private Map<ShipAPI, Moci_ReinWeissRitterTailRenderer.TailState> tailStates = new HashMap<>();
    private Map<ShipAPI, Boolean> originalTailHidden = new HashMap<>();
    /**
     * Reset in init so each battle's engine gets its own freshly registered renderer.
     */
    private boolean rendererAdded = false; // Track if renderer instance has been added
    private Moci_ReinWeissRitterTailRenderer rendererInstance; // Store the instance
    private boolean initCalled = false;

    @Override
    public void init(CombatEngineAPI engine) {
        initCalled = true;

        this.engine = engine;

        // Clear state collections at the start of a new battle
        tailStates.clear();
        originalTailHidden.clear();
        // Clearing rather than replacing the maps keeps the same tailStates object that the new
        // renderer will hold.
        rendererAdded = false;

        // Load sprites
        try {
            spriteS = Global.getSettings().getSprite(TAIL_S_SPRITE_PATH);
            spriteM = Global.getSettings().getSprite(TAIL_M_SPRITE_PATH);
            spriteL = Global.getSettings().getSprite(TAIL_L_SPRITE_PATH);

            // 获取尾巴各段长度
            lengthS = spriteS != null ? spriteS.getHeight() : 0;
            lengthM = spriteM != null ? spriteM.getHeight() : 0;
            lengthL = spriteL != null ? spriteL.getHeight() : 0;
        } catch (Exception e) {
            spriteL = null;
            spriteM = null;
            spriteS = null;
        }

        // Add the renderer instance to the engine if not already added
        if (!rendererAdded && engine != null) {
            // If construction or registration throws, rendererAdded stays false and no renderer is
            // registered for this battle.
            try {
                // 创建并添加渲染器实例
                rendererInstance = new Moci_ReinWeissRitterTailRenderer(
                    spriteS, spriteM, spriteL,
                    lengthS, lengthM, lengthL,
                    tailStates // 传递状态引用
                );
                 engine.addLayeredRenderingPlugin(rendererInstance);
                 rendererAdded = true;
             } catch (Exception e) {
              }
        }
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // While paused no state changes, so segment positions stay frozen at their last values.
        if (engine == null || engine.isPaused()) {
            return;
        }

        // Clean up states for ships that are dead or no longer in play
        Iterator<ShipAPI> tailIter = tailStates.keySet().iterator();
        // Removal goes through the iterator because removing from the map directly while iterating
        // its key set would throw ConcurrentModificationException.
        while (tailIter.hasNext()) {
            ShipAPI ship = tailIter.next();
             if (!ship.isAlive() || ship.isHulk() || ! engine.isEntityInPlay(ship)) {
                tailIter.remove();
            }
        }
         Iterator<ShipAPI> hiddenIter = originalTailHidden.keySet().iterator();
        while (hiddenIter.hasNext()) {
            ShipAPI ship = hiddenIter.next();
             if (!ship.isAlive() || ship.isHulk() || !engine.isEntityInPlay(ship)) {
                hiddenIter.remove();
            }
        }

        // Process each ship
        for (ShipAPI ship : engine.getShips()) {
            // Ships skipped here that died this frame lose their state in the pruning pass on the
            // next frame.
            if (!ship.isAlive() || ship.isHulk()) continue;

            // Check if it's our target ship using its hull ID
            if (ship.getHullSpec().getHullId().equals(SHIP_ID)) {

                // Hide original tail weapon sprites
                // Matched by slot id, not weapon id. Alpha and color are zeroed on every frame,
                // and the break stops after the first TAIL slot.
                for (WeaponAPI w : ship.getAllWeapons()) {
                    if (TAIL_WEAPON_ID.equals(w.getSlot().getId())) {
                        try {
                            Color transparent = new Color(0, 0, 0, 0);

                             if (w.getSprite() != null) { w.getSprite().setAlphaMult(0); w.getSprite().setColor(transparent); }
                            if (w.getBarrelSpriteAPI() != null) { w.getBarrelSpriteAPI().setAlphaMult(0); w.getBarrelSpriteAPI().setColor(transparent); }
                            if (w.getUnderSpriteAPI() != null) { w.getUnderSpriteAPI().setAlphaMult(0); w.getUnderSpriteAPI().setColor(transparent); }
                             if (w.getGlowSpriteAPI() != null) { w.getGlowSpriteAPI().setAlphaMult(0); w.getGlowSpriteAPI().setColor(transparent); }

                         } catch (Exception e) {
                        }
                        break;
                    }
                }
                 originalTailHidden.put(ship, true);

                // Get or create tail state for this ship
                Moci_ReinWeissRitterTailRenderer.TailState state = tailStates.get(ship);
                // A new state starts with an empty segment list, which the next call fills to 20
                // blank entries.
                if (state == null) {
                    state = new Moci_ReinWeissRitterTailRenderer.TailState();
                    tailStates.put(ship, state);
                }

                // Ensure correct number of segments in state
                ensureSegmentListSize(state);

                // Calculate tail segments for this ship
                calculateTailSegments(ship, state, amount);
            }
        }

         // Renderer is added once in init().
    }

    // Ensures the segments list in the state matches the total number of segments
    private void ensureSegmentListSize(Moci_ReinWeissRitterTailRenderer.TailState state) {
        int totalSegments = NUM_S_SEGMENTS + 2; // 20 segments

        // Padding adds segments at the origin with angle 0, which calculateTailSegments treats as
        // blank and snaps to a starting angle.
        while (state.segments.size() < totalSegments) {
            state.segments.add(new Moci_ReinWeissRitterTailRenderer.SegmentData());
        }
        while (state.segments.size() > totalSegments) {
            state.segments.remove(state.segments.size() - 1);
        }
    }

    // Calculates the position and facing angle for each segment based on kinematics
    private void calculateTailSegments(ShipAPI ship,
                        Moci_ReinWeissRitterTailRenderer.TailState state, float amount) {

        Vector2f shipLocation = ship.getLocation();
        float shipFacing = ship.getFacing();
        float shipAngularVelocity = ship.getAngularVelocity();

        WeaponAPI followWeapon = null;
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w.getSlot().getId().equals(FOLLOW_WEAPON_ID)) {
                followWeapon = w;
                break;
            }
        }
        Vector2f baseMountPoint;
        float targetWeaponAngle;
        // The base follows the weapon and the tail points opposite it: a weapon at 90 degrees
        // gives a target of 270.
        if (followWeapon != null) {
            baseMountPoint = followWeapon.getLocation();
            float weaponFacing = followWeapon.getCurrAngle();
            targetWeaponAngle = MathUtils.clampAngle(weaponFacing + 180f);
        } else {
            // The mount offset is rotated by facing around the origin, then the ship location is
            // added into the same vector in place.
            baseMountPoint = VectorUtils.rotateAroundPivot(MOUNT_LOCATION, new Vector2f(), shipFacing);
            Vector2f.add(baseMountPoint, shipLocation, baseMountPoint);
            targetWeaponAngle = MathUtils.clampAngle(shipFacing + 180f);
        }

        // Later attach points come from Vector2f.add with a null destination, which returns new
        // vectors, so the vector taken from the weapon or mount calculation is never written to.
        Vector2f currentAttachPoint = baseMountPoint;

        for (int i = 0; i < state.segments.size(); i++) {
            Moci_ReinWeissRitterTailRenderer.SegmentData currentSegment = state.segments.get(i);

            // A zero length is raised to 1 so segments still step apart along the chain.
            float segmentLength = getSegmentLength(i);
            if (segmentLength <= 0) segmentLength = 1f;

            float currentTargetAngle;
            if (i == 0) {
                // Angle 0 at the origin marks a blank segment, which starts facing the target.
                float currentAngle = currentSegment.angle == 0 && currentSegment.position.lengthSquared() == 0
                                    ? targetWeaponAngle
                                    : currentSegment.angle;
                currentSegment.angle = currentAngle;
                float angleDiff = MathUtils.getShortestRotation(currentAngle, targetWeaponAngle);
                // Example: angle 180, target 200, frame 1/60 s: 20 * 6 / 60 = 2, giving 182; with
                // angular velocity 10 the inertia term is -5, so segment 0 then chases 177.
                float smoothedAngle = MathUtils.clampAngle(currentAngle + (angleDiff * SMOOTHING_FACTOR * amount));
                float inertiaOffset = -shipAngularVelocity * INERTIA_FACTOR;
                currentTargetAngle = smoothedAngle + inertiaOffset;
            } else {
                Moci_ReinWeissRitterTailRenderer.SegmentData prevSegment = state.segments.get(i - 1);
                 // A blank segment copies its predecessor's angle instead of sweeping in from 0.
                 if (currentSegment.angle == 0 && currentSegment.position.lengthSquared() == 0) {
                     currentSegment.angle = prevSegment.angle;
                 }
                 // Because the loop runs from 0 upward, the predecessor's angle has already been
                 // updated this frame, so a change at the base reaches the tip within that frame
                 // at decreasing strength.
                 currentTargetAngle = prevSegment.angle;
             }

            float angleDiffToTarget = MathUtils.getShortestRotation(currentSegment.angle, currentTargetAngle);
            float centripetalForceEffect = 0.1f;
            // The reduced factor is 5.4, so at 1/60 s each segment closes 9% of its gap per frame.
            float effectiveSmoothingFactor = SMOOTHING_FACTOR * (1f - centripetalForceEffect);
            float finalAngle = currentSegment.angle + (angleDiffToTarget * effectiveSmoothingFactor * amount);
            finalAngle = MathUtils.clampAngle(finalAngle);

            if(i == 0) {
                // The limit is measured from the target weapon angle, not from the segment's
                // previous angle.
                float maxSwingAngle = 15f; // 最大允许偏离武器角度 (可调整)
                float swingDiff = MathUtils.getShortestRotation(targetWeaponAngle, finalAngle);
                if (Math.abs(swingDiff) > maxSwingAngle) {
                    // 将角度限制在最大摆动范围内
                    finalAngle = targetWeaponAngle + Math.signum(swingDiff) * maxSwingAngle;
                    finalAngle = MathUtils.clampAngle(finalAngle);
                }
            }

            // The centre sits half a segment length from the attach point along the segment's
            // angle.
            Vector2f centerOffset = MathUtils.getPointOnCircumference(null, segmentLength / 2f, finalAngle);
            Vector2f currentPosition = Vector2f.add(currentAttachPoint, centerOffset, null);

            currentSegment.angle = finalAngle;
            currentSegment.position.set(currentPosition);

            // The next attach point advances only half a segment, i.e. to this segment's centre:
            // with length 20, base at 0 and centre at 10, the next segment starts at 10, so
            // neighbours overlap by half their length.
            float overlapFactor = 0.5f;
            Vector2f nextBaseOffset = MathUtils.getPointOnCircumference(null, segmentLength * overlapFactor, finalAngle);
            currentAttachPoint = Vector2f.add(currentAttachPoint, nextBaseOffset, null);
        }
    }

    // Small segments first, then one Medium and one Large segment
    private float getSegmentLength(int index) {
        // Indices beyond 19 return 0, which the caller raises to 1.
        if (index < NUM_S_SEGMENTS) {
            return lengthS;
        }
        if (index == NUM_S_SEGMENTS) {
            return lengthM;
        }
        if (index == NUM_S_SEGMENTS + 1) {
            return lengthL;
        }
        return 0f;
    }
}
