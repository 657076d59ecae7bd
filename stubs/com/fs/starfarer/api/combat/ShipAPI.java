// Stand-in for the game's ship (host API): plain class holding its state; the host creates it from a variant and runs its frames.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.combat.listeners.HullDamageAboutToBeTakenListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ShipAPI extends CombatEntityAPI {
    public enum HullSize { DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    private static int nextId;
    private final String id = "ship_" + (nextId++);
    private String name;
    private final ShipVariantAPI variant;
    private final ShipHullSpecAPI hullSpec;
    private HullSize hullSize;
    private CombatEngineLayers layer = CombatEngineLayers.CRUISERS_LAYER;
    private int originalOwner = 0;
    private final MutableShipStatsAPI stats;
    private final ArmorGridAPI armorGrid;
    private final FluxTrackerAPI fluxTracker = new FluxTrackerAPI(this);
    private final ShipEngineControllerAPI engineController;
    private final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    private ShipSystemAPI system, phaseCloak, travelDrive;
    private final List<WeaponAPI> weapons = new ArrayList<>();
    private final List<WeaponGroupAPI> weaponGroups = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    private final List<ShipAPI> childModules = new ArrayList<>();
    private final Set<ShipCommand> commands = EnumSet.noneOf(ShipCommand.class), blocked = EnumSet.noneOf(ShipCommand.class);
    private ShipAIPlugin shipAI;
    private ShipAPI shipTarget, parentStation;
    private WeaponSlotAPI stationSlot;
    private PersonAPI captain;
    private FleetMemberAPI fleetMember;
    private SpriteAPI sprite;
    private boolean hulk, drone, ally, retreating, piece, phased;
    private float alphaMult = 1f, extraAlphaMult = 1f, extraAlphaMult2 = 1f, timeDeployed;

    /** Host: makes the ship from its variant (hull mods before creation, weapons and groups, station modules, hull mods after creation). */
    public ShipAPI(ShipVariantAPI variant) { this(variant, null, null); }

    /** A station module has its parent and slot before its hull mods run. */
    private ShipAPI(ShipVariantAPI variant, ShipAPI parent, WeaponSlotAPI stationSlot) {
        this.variant = variant;
        this.stationSlot = stationSlot;
        setParentStation(parent);
        hullSpec = variant.getHullSpec();
        hullSize = hullSpec.getHullSize();
        name = hullSpec.getHullName();
        collisionRadius = hullSpec.collisionRadius;
        mass = hullSpec.mass;
        collisionClass = hullSize == HullSize.FIGHTER ? CollisionClass.FIGHTER : CollisionClass.SHIP;
        stats = new MutableShipStatsAPI(variant);
        stats.setEntity(this);
        stats.getMaxSpeed().setBaseValue(hullSpec.maxSpeed);
        stats.getAcceleration().setBaseValue(hullSpec.acceleration);
        stats.getDeceleration().setBaseValue(hullSpec.deceleration);
        stats.getMaxTurnRate().setBaseValue(hullSpec.maxTurnRate);
        stats.getTurnAcceleration().setBaseValue(hullSpec.turnAcceleration);
        stats.getFluxCapacity().setBaseValue(hullSpec.fluxCapacity);
        stats.getFluxDissipation().setBaseValue(hullSpec.fluxDissipation);
        stats.getSuppliesPerMonth().setBaseValue(hullSpec.suppliesPerMonth);
        stats.getSuppliesToRecover().setBaseValue(hullSpec.suppliesToRecover);
        for (HullModEffect e : hullModEffects()) e.applyEffectsBeforeShipCreation(hullSize, stats, currentModId);
        hitpoints = maxHitpoints = stats.getHullBonus().computeEffective(hullSpec.hitpoints);
        armorGrid = new ArmorGridAPI(this, stats.getArmorBonus().computeEffective(hullSpec.armorRating), 15f);
        engineController = new ShipEngineControllerAPI(this, hullSpec.engineSlots);
        if (hullSpec.shieldType != ShieldAPI.ShieldType.NONE) setShield(hullSpec.shieldType, hullSpec.shieldUpkeep, hullSpec.shieldEfficiency, hullSpec.shieldArc);
        for (String slotId : variant.getFittedWeaponSlots()) {
            WeaponSlotAPI slot = hullSpec.getWeaponSlotAPI(slotId);
            if (slot == null) slot = new WeaponSlotAPI(slotId, new Vector2f(), 0f, 360f);
            weapons.add(new WeaponAPI(this, slot, Global.getSettings().getWeaponSpec(variant.getWeaponId(slotId))));
        }
        for (WeaponGroupSpec gs : variant.getWeaponGroups()) {
            WeaponGroupAPI g = new WeaponGroupAPI(gs.getType(), gs.isAutofireOnByDefault());
            for (WeaponAPI w : weapons) if (gs.getSlots().contains(w.getSlot().getId())) g.addWeaponAPI(w);
            weaponGroups.add(g);
        }
        for (java.util.Map.Entry<String, String> m : variant.getStationModules().entrySet()) {
            new ShipAPI(Global.getSettings().getVariant(m.getValue()), this, hullSpec.getWeaponSlotAPI(m.getKey()));
        }
        for (HullModEffect e : hullModEffects()) e.applyEffectsAfterShipCreation(this, currentModId);
    }

    private String currentModId;
    /** The effects of the variant's registered hull mods; currentModId follows the iteration. */
    private Iterable<HullModEffect> hullModEffects() {
        List<String> ids = new ArrayList<>();
        List<HullModEffect> out = new ArrayList<>();
        for (String modId : variant.getHullMods()) {
            HullModSpecAPI spec = Global.getSettings().getHullModSpec(modId);
            if (spec != null && spec.getEffect() != null) { ids.add(modId); out.add(spec.getEffect()); }
        }
        return () -> new java.util.Iterator<>() {
            int i;
            public boolean hasNext() { return i < out.size(); }
            public HullModEffect next() { currentModId = ids.get(i); return out.get(i++); }
        };
    }

    /** Host: runs applyEffectsToFighterSpawnedByShip of this ship's hull mods on a fighter it launched. */
    public void hostApplyEffectsToFighter(ShipAPI fighter) {
        for (HullModEffect e : hullModEffects()) e.applyEffectsToFighterSpawnedByShip(fighter, this, currentModId);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public ShipVariantAPI getVariant() { return variant; }
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    public HullSize getHullSize() { return hullSize; }
    public void setHullSize(HullSize size) { hullSize = size; }
    public int getOriginalOwner() { return originalOwner; }
    @Override public void setOwner(int o) { super.setOwner(o); if (!hulk) originalOwner = o; }
    public void setLayer(CombatEngineLayers layer) { this.layer = layer; }
    public MutableShipStatsAPI getMutableStats() { return stats; }
    public ArmorGridAPI getArmorGrid() { return armorGrid; }
    public FluxTrackerAPI getFluxTracker() { return fluxTracker; }
    public float getFluxLevel() { return fluxTracker.getFluxLevel(); }
    public ShipEngineControllerAPI getEngineController() { return engineController; }
    public ShipwideAIFlags getAIFlags() { return aiFlags; }
    public float getHullLevel() { return maxHitpoints > 0 ? hitpoints / maxHitpoints : 0f; }
    public float getMaxSpeed() { return stats.getMaxSpeed().getModifiedValue(); }
    /**
     * Returns the same value as getMaxSpeed in this stub, since the stub adds no zero-flux speed
     * boost; in the game, getMaxSpeed can include that boost and this method leaves it out.
     */
    public float getMaxSpeedWithoutBoost() { return stats.getMaxSpeed().getModifiedValue(); }
    public float getMaxTurnRate() { return stats.getMaxTurnRate().getModifiedValue(); }
    public float getMassWithModules() { float m = mass; for (ShipAPI c : childModules) m += c.getMass(); return m; }

    public void setShield(ShieldAPI.ShieldType type, float upkeep, float efficiency, float arc) {
        if (type == ShieldAPI.ShieldType.NONE || type == ShieldAPI.ShieldType.PHASE) { shield = null; return; }
        shield = new ShieldAPI(type, upkeep, efficiency, arc);
        shield.setRadius(hullSpec.shieldRadius);
    }
    /**
     * Always the ship's own location in this stub, whereas the game places the shield center at an
     * offset taken from the hull's data.
     */
    public Vector2f getShieldCenterEvenIfNoShield() { return new Vector2f(location); }
    public float getShieldRadiusEvenIfNoShield() { return shield != null ? shield.getRadius() : hullSpec.shieldRadius; }

    // systems (host sets them; one system instance per ship)
    public ShipSystemAPI getSystem() { return system; }
    public void setSystem(ShipSystemAPI s) { system = s; if (s != null) s.attach(this); }
    public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    public void setPhaseCloak(ShipSystemAPI s) { phaseCloak = s; if (s != null) s.attach(this); }
    /** Every ship has a travel drive (idle until turned on). */
    public ShipSystemAPI getTravelDrive() {
        if (travelDrive == null) { travelDrive = new ShipSystemAPI("travel_drive", null, null); travelDrive.attach(this); }
        return travelDrive;
    }
    public void useSystem() { if (system != null) system.activate(); }
    public boolean isPhased() { return phased || (phaseCloak != null && phaseCloak.isActive()); }
    public void setPhased(boolean phased) { this.phased = phased; }
    public void turnOnTravelDrive(float dur) {
        if (travelDrive == null) { travelDrive = new ShipSystemAPI("travel_drive", null, null); travelDrive.attach(this); }
        travelDrive.chargeActiveDur = dur;
        travelDrive.forceState(ShipSystemAPI.SystemState.ACTIVE, 0f);
    }

    // weapons
    public List<WeaponAPI> getAllWeapons() { return weapons; }
    public List<WeaponGroupAPI> getWeaponGroupsCopy() { return new ArrayList<>(weaponGroups); }
    public WeaponGroupAPI getWeaponGroupFor(WeaponAPI w) {
        for (WeaponGroupAPI g : weaponGroups) if (g.getWeaponsCopy().contains(w)) return g;
        return null;
    }
    public void removeWeaponFromGroups(WeaponAPI w) { for (WeaponGroupAPI g : weaponGroups) g.removeWeapon(w); }

    // listeners (they may add or remove listeners while being called: callers iterate over copies)
    public void addListener(Object l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(Object l) { listeners.remove(l); }
    public void removeListenerOfClass(Class<?> c) { listeners.removeIf(c::isInstance); }
    public boolean hasListenerOfClass(Class<?> c) { for (Object l : listeners) if (c.isInstance(l)) return true; return false; }
    public <T> List<T> getListeners(Class<T> c) {
        List<T> out = new ArrayList<>();
        for (Object l : listeners) if (c.isInstance(l)) out.add(c.cast(l));
        return out;
    }

    // AI and control
    public ShipAIPlugin getShipAI() { return shipAI; }
    public void setShipAI(ShipAIPlugin ai) { shipAI = ai; }
    /** The default AI for the ship's current size: FighterAI for fighters, else the default ship AI. */
    public void resetDefaultAI() { shipAI = isFighter() ? new com.fs.starfarer.combat.ai.FighterAI(this) : Global.getSettings().createDefaultShipAI(this, new ShipAIConfig()); }
    public ShipAPI getShipTarget() { return shipTarget; }
    public void setShipTarget(ShipAPI t) { shipTarget = t; }
    public void giveCommand(ShipCommand command, Object param, int groupNumber) {
        if (blocked.contains(command)) return;
        commands.add(command);
        switch (command) {
            case USE_SYSTEM -> useSystem();
            case VENT_FLUX -> fluxTracker.ventFlux();
            case TOGGLE_SHIELD_OR_PHASE_CLOAK -> {
                if (shield != null) { if (shield.isOn()) shield.toggleOff(); else shield.toggleOn(); }
                else if (phaseCloak != null) { if (phaseCloak.isActive()) phaseCloak.deactivate(); else phaseCloak.activate(); }
            }
            case TOGGLE_AUTOFIRE -> {
                if (groupNumber >= 0 && groupNumber < weaponGroups.size()) {
                    WeaponGroupAPI g = weaponGroups.get(groupNumber);
                    if (g.isAutofiring()) g.toggleOff(); else g.toggleOn();
                }
            }
            default -> { }
        }
    }
    public void blockCommandForOneFrame(ShipCommand command) { blocked.add(command); commands.remove(command); }

    // people and fleet
    public PersonAPI getCaptain() { return captain; }
    public void setCaptain(PersonAPI captain) { this.captain = captain; }
    public FleetMemberAPI getFleetMember() { return fleetMember; }
    public void setFleetMember(FleetMemberAPI m) { fleetMember = m; }

    // modules
    public ShipAPI getParentStation() { return parentStation; }
    /** Attaches this module to a parent (null detaches it from its parent). */
    public void setParentStation(ShipAPI parent) {
        if (parentStation != null) parentStation.childModules.remove(this);
        parentStation = parent;
        if (parent != null && !parent.childModules.contains(this)) parent.childModules.add(this);
    }
    public List<ShipAPI> getChildModulesCopy() { return new ArrayList<>(childModules); }
    public WeaponSlotAPI getStationSlot() { return stationSlot; }
    public void setStationSlot(WeaponSlotAPI slot) { stationSlot = slot; }
    public boolean isStationModule() { return parentStation != null; }
    public boolean isShipWithModules() { return !childModules.isEmpty(); }
    public boolean isStation() { return hullSpec.hasTag("station"); }

    // flags
    public boolean isAlive() { return !hulk; }
    public boolean isHulk() { return hulk; }
    public boolean isFighter() { return hullSize == HullSize.FIGHTER; }
    public boolean isDrone() { return drone; }
    public void setDrone(boolean drone) { this.drone = drone; }
    public boolean isAlly() { return ally; }
    public void setAlly(boolean ally) { this.ally = ally; }
    public boolean isRetreating() { return retreating; }
    public void setRetreating(boolean retreating, boolean direct) { this.retreating = retreating; }
    public boolean isShuttlePod() { return "shuttlepod".equals(hullSpec.getHullId()); }
    public boolean isPiece() { return piece; }
    public float getTimeDeployedForCRReduction() { return timeDeployed; }
    public void setTimeDeployed(float t) { timeDeployed = t; }

    // drawing: values kept, nothing drawn
    public SpriteAPI getSpriteAPI() { if (sprite == null) sprite = new SpriteAPI("graphics/ships/" + hullSpec.getHullId() + ".png"); return sprite; }
    public float getAlphaMult() { return alphaMult * extraAlphaMult * extraAlphaMult2; }
    public void setAlphaMult(float a) { alphaMult = a; }
    public void setExtraAlphaMult(float a) { extraAlphaMult = a; }
    public void setExtraAlphaMult2(float a) { extraAlphaMult2 = a; }
    /** Last jitter intensity set per source (kept, not drawn). */
    public final java.util.Map<Object, Float> jitter = new java.util.HashMap<>();
    public void setJitter(Object source, Color color, float intensity, int copies, float range) { jitter.put(source, intensity); }
    public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) { jitter.put(source, intensity); }
    public void setJitterUnder(Object source, Color color, float intensity, int copies, float range) {}
    public void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in, float dur, float out,
                              boolean additive, boolean combineWithSpriteColor, boolean aboveShip) {}

    /** Host: one frame of this ship (see the design notes for the order). */
    public void hostAdvance(float amount) {
        engineController.hostAdvance(amount);
        applyCommands(amount);
        if (shipAI != null) shipAI.advance(amount);
        aiFlags.advance(amount);
        fluxTracker.hostAdvance(amount);
        timeDeployed += amount;
        for (HullModEffect e : hullModEffects()) e.advanceInCombat(this, amount);
        for (AdvanceableListener l : getListeners(AdvanceableListener.class)) if (listeners.contains(l)) l.advance(amount);
        for (ShipSystemAPI s : new ShipSystemAPI[]{system, phaseCloak, travelDrive}) if (s != null) s.hostAdvance(amount);
        for (WeaponAPI w : new ArrayList<>(weapons)) w.hostAdvance(amount);
    }

    /** Applies the commands given since the last frame: engine flags, thrust, turning, speed limits. */
    private void applyCommands(float amount) {
        ShipEngineControllerAPI ec = engineController;
        boolean can = !hulk && !ec.isFlamedOut();
        float acc = stats.getAcceleration().getModifiedValue() * amount, dec = stats.getDeceleration().getModifiedValue() * amount;
        float turnAcc = stats.getTurnAcceleration().getModifiedValue() * amount, maxTurn = getMaxTurnRate();
        if (can) {
            if (ec.accelerating = commands.contains(ShipCommand.ACCELERATE)) thrust(facing, acc);
            if (ec.acceleratingBackwards = commands.contains(ShipCommand.ACCELERATE_BACKWARDS)) thrust(facing + 180f, acc);
            if (ec.strafingLeft = commands.contains(ShipCommand.STRAFE_LEFT)) thrust(facing + 90f, acc);
            if (ec.strafingRight = commands.contains(ShipCommand.STRAFE_RIGHT)) thrust(facing - 90f, acc);
            if (ec.decelerating = commands.contains(ShipCommand.DECELERATE)) slow(dec);
            ec.turningLeft = commands.contains(ShipCommand.TURN_LEFT);
            ec.turningRight = commands.contains(ShipCommand.TURN_RIGHT);
        }
        if (ec.turningLeft != ec.turningRight) angularVelocity += ec.turningLeft ? turnAcc : -turnAcc;
        else angularVelocity -= Math.signum(angularVelocity) * Math.min(Math.abs(angularVelocity), turnAcc);
        angularVelocity = Math.max(-maxTurn, Math.min(maxTurn, angularVelocity));
        float speed = velocity.length(), max = getMaxSpeed();
        if (speed > max) velocity.scale(Math.max(max, speed - dec) / speed);
        commands.clear();
        blocked.clear();
    }
    private void thrust(float angle, float amount) {
        double r = Math.toRadians(angle);
        velocity.x += (float) Math.cos(r) * amount;
        velocity.y += (float) Math.sin(r) * amount;
    }
    private void slow(float amount) {
        float speed = velocity.length();
        if (speed > 0) velocity.scale(Math.max(0, speed - amount) / speed);
    }

    /** Host: applies one hit (modifiers, shields or armor then hull, hull damage vetoes, damage reports). */
    public ApplyDamageResultAPI hostApplyDamage(Object param, Vector2f point, DamageAPI damage, boolean shieldHit) {
        ApplyDamageResultAPI r = new ApplyDamageResultAPI();
        r.type = damage.getType();
        if (point == null) point = new Vector2f(location);
        ShipAPI src = param instanceof ShipAPI s ? s : param instanceof DamagingProjectileAPI p ? p.getSource() : param instanceof BeamAPI b ? b.getSource() : null;
        if (src != null) for (DamageDealtModifier m : src.getListeners(DamageDealtModifier.class)) m.modifyDamageDealt(param, this, damage, point, shieldHit);
        for (DamageTakenModifier m : getListeners(DamageTakenModifier.class)) m.modifyDamageTaken(param, this, damage, point, shieldHit);
        float amount = damage.getDamage() * damage.getModifier().getModifiedValue();
        DamageType t = damage.getType() != null ? damage.getType() : DamageType.OTHER;
        if (shieldHit && shield != null) {
            r.damageToShields = amount * t.shieldMult * shield.getFluxPerPointOfDamage() * stats.getShieldDamageTakenMult().getModifiedValue();
            fluxTracker.increaseFlux(r.damageToShields, true);
        } else if (!hulk && amount > 0) {
            float raw = amount * t.armorMult * (t == DamageType.KINETIC ? stats.getKineticArmorDamageTakenMult().getModifiedValue() : 1f);
            int[] c = armorGrid.getCellAtLocation(point);
            float armor = Math.max(armorGrid.getEffectiveArmor(c[0], c[1]), 0.05f * armorGrid.getArmorRating());
            float factor = Math.max(0.15f, raw / (raw + armor));
            float armorDmg = raw * factor * stats.getArmorDamageTakenMult().getModifiedValue();
            float left = armorGrid.damageArmor(c[0], c[1], armorDmg);
            r.totalDamageToArmor = Math.max(0f, armorDmg - left);
            float hullDmg = armorDmg > 0 ? amount * factor * t.hullMult * (left / armorDmg) * stats.getHullDamageTakenMult().getModifiedValue() : 0f;
            if (hullDmg > 0) {
                boolean cancel = false;
                for (HullDamageAboutToBeTakenListener l : getListeners(HullDamageAboutToBeTakenListener.class))
                    cancel |= l.notifyAboutToTakeHullDamage(param, this, point, hullDmg);
                if (!cancel) {
                    r.damageToHull = Math.min(hullDmg, hitpoints);
                    hitpoints -= r.damageToHull;
                    if (hitpoints <= 0) { hitpoints = 0; hulk = true; }
                }
            }
        }
        for (DamageListener l : getListeners(DamageListener.class)) l.reportDamageApplied(param, this, r);
        if (src != null && src != this) for (DamageListener l : src.getListeners(DamageListener.class)) l.reportDamageApplied(param, this, r);
        return r;
    }
}
