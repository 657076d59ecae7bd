/*
 * Hands a decorative weapon's facing and firing to outside code. On its first unpaused frame the
 * plugin stops the engine's automatic turning and adds itself to a per-ship map from
 * Moci_Lidararray, keyed by slot position. After that, advance does nothing, and the weapon moves
 * only when run is called on the registered instance, which sets its angle and forces or blocks
 * fire for that frame.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.shipsystems.scripts.Moci_Lidararray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.FastTrig;

public class Moci_DecoLaserFacingController implements EveryFrameWeaponEffectPlugin {
    
    boolean init = false;
    WeaponAPI weapon = null;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        //standdown during time stop
        if (engine == null || engine.isPaused()) return;
        
        //register this on the hull's array
        if (!init) {
            init = true;
            weapon.setSuspendAutomaticTurning(true);
            this.weapon = weapon;
            
            // The slot coordinates form the key, for example a slot at (12.0, -8.5) gives
            // "12.0_-8.5", so weapons at the same slot position share one list.
            String key = weapon.getSlot().getLocation().x + "_" + weapon.getSlot().getLocation().y;
            Map<String, List<Moci_DecoLaserFacingController>> map = Moci_Lidararray.getDecoWeapons(weapon.getShip());
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<>()); 
            }
            map.get(key).add(this);
        }
    }
    
    public void run(float effectLevel, float defaultFacing, float rotateArc) {
        //turret slot angle is the actual rest angle
        defaultFacing += weapon.getSlot().getAngle();
        defaultFacing = normalizeAngle(defaultFacing);
        
        //turn the angle
        //some sine wave to give it some animation
        float mult = (float) FastTrig.sin(Math.toRadians(effectLevel * 180f));
        float angle = mult * rotateArc; 
        angle += defaultFacing;
        weapon.setCurrAngle(angle);
        
        //fire if active
        if (effectLevel > 0) {
            weapon.setForceFireOneFrame(true);
        } else {
            weapon.setForceNoFireOneFrame(true);
        }
    }
    
    private static float normalizeAngle(float angle) {
        while (angle > 180f) angle -= 360f;
        while (angle < -180f) angle += 360f;
        
        return angle;
    }
    
    /**
     * Cosine ease from 0 at start to 1 at end; the midpoint gives 0.5.
     */
    public static float smoothNormalizeRange (float x, float start, float end) {
        // Example: with start 0, end 4 and x 1, the result is 0.5 - cos(π/4)/2 ≈ 0.15; an x equal
        // to end still reaches the formula and gives 1.
        if (x <= start) return 0f;
        if (x > end) return 1f;
        
        return .5f - (float) (FastTrig.cos((x - start) * (1f / (end - start)) * (float) Math.PI) / 2f);
    }
    
}
