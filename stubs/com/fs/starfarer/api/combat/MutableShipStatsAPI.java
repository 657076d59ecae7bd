// Stand-in for the game's ship stats (host API): plain class holding the ship's mutable stats and bonuses.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

public class MutableShipStatsAPI {
    private final Map<String, MutableStat> stats = new HashMap<>();
    private final Map<String, StatBonus> bonuses = new HashMap<>();
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();
    private CombatEntityAPI entity;
    private ShipVariantAPI variant;

    public MutableShipStatsAPI() {}
    public MutableShipStatsAPI(ShipVariantAPI variant) { this.variant = variant; }

    /**
     * Stats and bonuses are made on first use from fixed defaults of 0 or 1, and the variant is
     * never read. In the game, the hull and variant set base values such as max speed, flux
     * capacity and dissipation, so a ship from this stub has zero for these until code sets them.
     */
    private MutableStat st(String n, float base) { return stats.computeIfAbsent(n, k -> new MutableStat(base)); }
    private StatBonus bonus(String n) { return bonuses.computeIfAbsent(n, k -> new StatBonus()); }

    public CombatEntityAPI getEntity() { return entity; }
    public void setEntity(CombatEntityAPI entity) { this.entity = entity; }
    public ShipVariantAPI getVariant() { return variant; }
    public DynamicStatsAPI getDynamic() { return dynamic; }

    public MutableStat getMaxSpeed() { return st("MaxSpeed", 0f); }
    public MutableStat getAcceleration() { return st("Acceleration", 0f); }
    public MutableStat getDeceleration() { return st("Deceleration", 0f); }
    public MutableStat getMaxTurnRate() { return st("MaxTurnRate", 0f); }
    public MutableStat getTurnAcceleration() { return st("TurnAcceleration", 0f); }
    public MutableStat getFluxCapacity() { return st("FluxCapacity", 0f); }
    public MutableStat getFluxDissipation() { return st("FluxDissipation", 0f); }
    public MutableStat getHardFluxDissipationFraction() { return st("HardFluxDissipationFraction", 0f); }
    public MutableStat getVentRateMult() { return st("VentRateMult", 1f); }
    public MutableStat getZeroFluxMinimumFluxLevel() { return st("ZeroFluxMinimumFluxLevel", 0f); }
    public MutableStat getZeroFluxSpeedBoost() { return st("ZeroFluxSpeedBoost", 0f); }
    public MutableStat getArmorDamageTakenMult() { return st("ArmorDamageTakenMult", 1f); }
    public MutableStat getHullDamageTakenMult() { return st("HullDamageTakenMult", 1f); }
    public MutableStat getShieldDamageTakenMult() { return st("ShieldDamageTakenMult", 1f); }
    public MutableStat getEmpDamageTakenMult() { return st("EmpDamageTakenMult", 1f); }
    public MutableStat getKineticArmorDamageTakenMult() { return st("KineticArmorDamageTakenMult", 1f); }
    public MutableStat getBallisticWeaponDamageMult() { return st("BallisticWeaponDamageMult", 1f); }
    public MutableStat getEnergyWeaponDamageMult() { return st("EnergyWeaponDamageMult", 1f); }
    public MutableStat getBeamWeaponDamageMult() { return st("BeamWeaponDamageMult", 1f); }
    public MutableStat getBallisticProjectileSpeedMult() { return st("BallisticProjectileSpeedMult", 1f); }
    public MutableStat getEnergyProjectileSpeedMult() { return st("EnergyProjectileSpeedMult", 1f); }
    public MutableStat getProjectileSpeedMult() { return st("ProjectileSpeedMult", 1f); }
    public MutableStat getEnergyRoFMult() { return st("EnergyRoFMult", 1f); }
    public MutableStat getEnergyAmmoRegenMult() { return st("EnergyAmmoRegenMult", 1f); }
    public MutableStat getBreakProb() { return st("BreakProb", 1f); }
    public MutableStat getCRLossPerSecondPercent() { return st("CRLossPerSecondPercent", 1f); }
    public MutableStat getCombatEngineRepairTimeMult() { return st("CombatEngineRepairTimeMult", 1f); }
    public MutableStat getCombatWeaponRepairTimeMult() { return st("CombatWeaponRepairTimeMult", 1f); }
    public MutableStat getCrewLossMult() { return st("CrewLossMult", 1f); }
    public MutableStat getSuppliesPerMonth() { return st("SuppliesPerMonth", 0f); }
    public MutableStat getSuppliesToRecover() { return st("SuppliesToRecover", 0f); }
    public MutableStat getPeakCRDuration() { return st("PeakCRDuration", 0f); }
    public MutableStat getMaxBurnLevel() { return st("MaxBurnLevel", 0f); }
    public StatBonus getBallisticWeaponRangeBonus() { return bonus("BallisticWeaponRangeBonus"); }
    public StatBonus getEnergyWeaponRangeBonus() { return bonus("EnergyWeaponRangeBonus"); }
    public StatBonus getEnergyWeaponFluxCostMod() { return bonus("EnergyWeaponFluxCostMod"); }
    public StatBonus getFighterWingRange() { return bonus("FighterWingRange"); }
    public StatBonus getHullBonus() { return bonus("HullBonus"); }
    public StatBonus getArmorBonus() { return bonus("ArmorBonus"); }
    public StatBonus getSightRadiusMod() { return bonus("SightRadiusMod"); }
    public StatBonus getWeaponTurnRateBonus() { return bonus("WeaponTurnRateBonus"); }
    public StatBonus getSystemRangeBonus() { return bonus("SystemRangeBonus"); }
}
