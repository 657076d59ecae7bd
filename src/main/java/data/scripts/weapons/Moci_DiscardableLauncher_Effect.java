/*
 * Switches a limited-ammo launcher to its spent look once its ammo runs out, throws off a copy of
 * it, and speeds up the ship while it stays empty. advance runs each unpaused frame while the ship
 * is alive. At zero ammo it shows animation frame 1, discards once and applies the mobility bonus;
 * with ammo it shows frame 0 and removes the bonus. The discard is either a fading sprite kept in
 * activeSprites, which advance ages and draws every frame, or an FX drone handed to the combat
 * engine, chosen by effectMode.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.FaderUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class Moci_DiscardableLauncher_Effect implements EveryFrameWeaponEffectPlugin {
    
    private static final int MODE_SPRITE = 0;
    private static final int MODE_DRONE = 1;
    
    private static final float SPRITE_DURATION = 5.0f;
    /**
     * The fraction is applied as a percentage, so 0.1 becomes +10% on each mobility stat.
     */
    private static final float SPEED_BONUS = 0.1f;
    private static final String DRONE_HULL_ID = "moci_discarded_launcher_drone";
    
    private boolean initialized = false;
    /**
     * wasEmpty holds the previous frame's state; it starts false, so a launcher that is already
     * empty on its first frame also discards. hasDiscarded then blocks any second discard by this
     * instance, even if ammo comes back and runs out again.
     */
    private boolean wasEmpty = false;
    private boolean hasDiscarded = false;
    /**
     * Starts in sprite mode; the first advance switches to drone mode when the weapon id contains
     * "drone" in any letter case, and setEffectMode can change it later.
     */
    private int effectMode = MODE_SPRITE;
    private String droneHullId = DRONE_HULL_ID;
    
    /**
     * Per instance, so each launcher ticks and draws only the sprites that it discarded, once a
     * frame.
     */
    private final Map<String, DiscardedSprite> activeSprites = new HashMap<>();
    
    private static class DiscardedSprite {
        SpriteAPI sprite;
        Vector2f location;
        float facing;
        FaderUtil fader;
        float timeLeft;
        
        DiscardedSprite(SpriteAPI sprite, Vector2f location, float facing, float duration) {
            this.sprite = sprite;
            // Copied, so the stored position is fixed at discard time whatever later happens to
            // the vector passed in.
            this.location = new Vector2f(location);
            this.facing = facing;
            // Fades out from 1 to 0 over the whole 5 s, so alpha falls until the sprite is removed.
            this.fader = new FaderUtil(1f, 1f, duration);
            this.fader.fadeOut();
            // timeLeft, not the fader, decides when updateSpriteEffects drops the sprite.
            this.timeLeft = duration;
        }
    }
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) {
            return;
        }
        
        ShipAPI ship = weapon.getShip();
        // Returning here also skips updateSpriteEffects, so discarded sprites are neither aged nor
        // drawn on frames when the ship is dead or a hulk.
        if (ship == null || !ship.isAlive() || ship.isHulk()) {
            return;
        }
        if (!initialized) {
            initialized = true;
            if (weapon.getId().toLowerCase().contains("drone")) {
                effectMode = MODE_DRONE;
            }
        }
        // A weapon with no ammo pool never counts as empty here, and the frame-1 switch below
        // needs an animation with at least two frames.
        if (weapon.getSpec().getMaxAmmo() <= 0) {
            return;
        }
        if (weapon.getAnimation() == null || weapon.getAnimation().getNumFrames() < 2) {
            return;
        }
        boolean isEmpty = weapon.getAmmo() <= 0;
        
        if (isEmpty) {
            weapon.getAnimation().setFrame(1);
            
            if (!wasEmpty && !hasDiscarded) {
                performDiscard(engine, weapon);
                hasDiscarded = true;
            }
            // Called on every empty frame; the modifiers use one fixed source id, so applying them
            // again replaces the same percentage rather than stacking it.
            applyShipBonus(ship);
        } else {
            weapon.getAnimation().setFrame(0);
            // Runs on every loaded frame as well, whether or not a bonus was applied before.
            removeShipBonus(ship);
        }
        
        wasEmpty = isEmpty;
        updateSpriteEffects(amount);
    }
    
    private void performDiscard(CombatEngineAPI engine, WeaponAPI weapon) {
        Vector2f weaponLocation = weapon.getLocation();
        float weaponFacing = weapon.getCurrAngle();
        
        if (effectMode == MODE_SPRITE) {
            generateDiscardedSprite(weapon, weaponLocation, weaponFacing);
        } else {
            generateDiscardedDrone(engine, weapon, weaponLocation, weaponFacing);
        }
    }
    
    private void generateDiscardedSprite(WeaponAPI weapon, Vector2f location, float facing) {
        SpriteAPI weaponSprite = weapon.getSprite();
        if (weaponSprite == null) {
            return;
        }
        // A new sprite from the same image, not the weapon's own sprite object, so the weapon's
        // own drawing is left untouched.
        SpriteAPI discardedSprite = Global.getSettings().getSprite(weapon.getSlot().isHardpoint()
                ? weapon.getSpec().getHardpointSpriteName() : weapon.getSpec().getTurretSpriteName());
        discardedSprite.setSize(weaponSprite.getWidth(), weaponSprite.getHeight());
        discardedSprite.setCenter(weaponSprite.getCenterX(), weaponSprite.getCenterY());
        
        String spriteId = weapon.getShip().getId() + "_" + weapon.getSlot().getId() + "_" + System.currentTimeMillis();
        activeSprites.put(spriteId, new DiscardedSprite(discardedSprite, location, facing, SPRITE_DURATION));
    }
    
    private void generateDiscardedDrone(CombatEngineAPI engine, WeaponAPI weapon, Vector2f location, float facing) {
        try {
            // droneHullId can be changed through setDroneHullId; if the hull is missing, a warning
            // is logged and nothing is discarded.
            ShipHullSpecAPI spec = Global.getSettings().getHullSpec(droneHullId);
            if (spec == null) {
                Global.getLogger(this.getClass()).warn("Drone hull " + droneHullId + " not found, skipping drone generation");
                return;
            }
            
            // The variant id is the hull id plus "_Discarded", for example
            // moci_discarded_launcher_drone_Discarded with the default hull.
            ShipVariantAPI variant = Global.getSettings().createEmptyVariant(droneHullId + "_Discarded", spec);
            ShipAPI drone = engine.createFXDrone(variant);
            
            drone.setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);
            // Owner and ally flag are copied from the launcher's ship so the drone is on the same
            // side.
            drone.setOwner(weapon.getShip().getOwner());
            
            if (weapon.getShip().isAlly()) {
                drone.setAlly(true);
            }
            drone.setDrone(true);
            drone.setCollisionClass(CollisionClass.FIGHTER);
            // Sets the drone's own location vector in place, at the weapon's position.
            drone.getLocation().set(location);
            drone.setFacing(facing);
            
            engine.addEntity(drone);
            

            drone.setHullSize(ShipAPI.HullSize.FIGHTER);
            
        } catch (Exception e) {
            Global.getLogger(this.getClass()).error("Error generating discarded drone: " + e.getMessage());
        }
    }
    
    private void applyShipBonus(ShipAPI ship) {
        ship.getMutableStats().getMaxSpeed().modifyPercent("discarded_launcher", SPEED_BONUS * 100f);
        ship.getMutableStats().getAcceleration().modifyPercent("discarded_launcher", SPEED_BONUS * 100f);
        ship.getMutableStats().getDeceleration().modifyPercent("discarded_launcher", SPEED_BONUS * 100f);
        ship.getMutableStats().getMaxTurnRate().modifyPercent("discarded_launcher", SPEED_BONUS * 100f);
        ship.getMutableStats().getTurnAcceleration().modifyPercent("discarded_launcher", SPEED_BONUS * 100f);
    }
    
    private void removeShipBonus(ShipAPI ship) {
        ship.getMutableStats().getMaxSpeed().unmodify("discarded_launcher");
        ship.getMutableStats().getAcceleration().unmodify("discarded_launcher");
        ship.getMutableStats().getDeceleration().unmodify("discarded_launcher");
        ship.getMutableStats().getMaxTurnRate().unmodify("discarded_launcher");
        ship.getMutableStats().getTurnAcceleration().unmodify("discarded_launcher");
    }
    
    private void updateSpriteEffects(float amount) {
        if (activeSprites.isEmpty()) return;
        
        Iterator<Map.Entry<String, DiscardedSprite>> iterator = activeSprites.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DiscardedSprite> entry = iterator.next();
            DiscardedSprite sprite = entry.getValue();
            
            // Both timers move by the same frame time, so with the 5 s duration the fader and
            // timeLeft run out together.
            sprite.timeLeft -= amount;
            sprite.fader.advance(amount);
            
            // The fader is advanced before this check, so a sprite's last rendered frame is nearly
            // faded out.
            if (sprite.timeLeft <= 0) {
                iterator.remove();
                continue;
            }
            
            renderDiscardedSprite(sprite);
        }
    }
    
    private void renderDiscardedSprite(DiscardedSprite sprite) {
        if (sprite.sprite == null) {
            return;
        }
        
        // The fader brightness becomes the alpha of a white tint, so the image keeps its colours
        // while it fades.
        float alpha = sprite.fader.getBrightness();
        Color color = new Color(1f, 1f, 1f, alpha);
        
        sprite.sprite.setColor(color);
        // Combat facing 0 points right while weapon art is drawn pointing up, hence the 90-degree
        // offset.
        sprite.sprite.setAngle(sprite.facing - 90f);
        sprite.sprite.renderAtCenter(sprite.location.x, sprite.location.y);
    }
    
    /**
     * Takes MODE_SPRITE (0) or MODE_DRONE (1); performDiscard treats any value other than
     * MODE_SPRITE as drone mode.
     */
    public void setEffectMode(int mode) {
        this.effectMode = mode;
    }
    
    public void setDroneHullId(String hullId) {
        this.droneHullId = hullId;
    }
}
