/*
 * Acts as a per-ship listener that keeps drone wingmen's AI in order during combat. After
 * setManagedShip gives it a ship, each advance tick checks that the ship still lives and is in
 * play, then handles only ships flagged Moci_Zero_Wingman. It revives a missing AI, swaps a
 * FighterAI back to the stored or a freshly built ship AI, and hands control to Moci_LandingAI
 * when Moci_LandingSequence reports a refit need and finds a bay. The Moci_LandingAIActive custom
 * data flag marks a landing in progress.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

public class Moci_WingmanAIManager extends BaseHullMod implements AdvanceableListener {
    
    private ShipAPI managedShip = null;
    /**
     * Last seen AI class name and landing flag, kept only to log transitions; the empty starting
     * name makes the first tick log a change.
     */
    private String lastAIType = "";
    private boolean lastLandingActive = false;
    
    public void setManagedShip(ShipAPI ship) {
        this.managedShip = ship;
    }

    @Override
    public void advance(float amount) {
        // Until setManagedShip is called the listener does nothing.
        if (managedShip == null) return;
        
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return;
        
        if (!managedShip.isAlive() || !engine.isEntityInPlay(managedShip)) {
            // A dead or removed ship unregisters the listener so it stops being advanced.
            managedShip.removeListener(this);
            return;
        }
        
        advanceInternal(managedShip, amount);
    }
    
    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // 空实现，实际逻辑在advance中处理
    }
    
    private void advanceInternal(ShipAPI ship, float amount) {
        if (!isZeroWingman(ship)) return;
        
        String shipName = ship.getName() != null ? ship.getName() : ship.getHullSpec().getHullId();
        
        // 只在AI丢失时恢复默认AI
        if (ship.getShipAI() == null) {
            Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] AI丢失，正在恢复默认AI");
            ship.resetDefaultAI();
            // The fresh default AI is not a landing AI, so any landing that was in progress is no
            // longer marked active.
            ship.setCustomData("Moci_LandingAIActive", false);
            
            if (ship.getShipAI() != null) {
                Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] AI恢复成功: " + 
                    ship.getShipAI().getClass().getSimpleName());
            } else {
                Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] AI恢复失败，仍然为null");
            }
            return;
        }
        
        String currentAIType = ship.getShipAI().getClass().getSimpleName();
        boolean landingAIActive = ship.getCustomData().containsKey("Moci_LandingAIActive") &&
                                 (Boolean) ship.getCustomData().get("Moci_LandingAIActive");
        
        if (!currentAIType.equals(lastAIType) || landingAIActive != lastLandingActive) {
            Global.getLogger(getClass()).info(shipName + " [状态变化] AI: " + lastAIType + " -> " + currentAIType + 
                ", 标记: " + lastLandingActive + " -> " + landingAIActive);
            lastAIType = currentAIType;
            lastLandingActive = landingAIActive;
        }
        
        // 检查着陆流程结束
        boolean isLandingAI = isLandingAIActive(ship);
        // The flag says landing while the AI is neither Moci_LandingAI nor a flagged
        // ShipAIWrapper, so the landing has ended or was replaced. Clearing it here, before the
        // FighterAI check, lets the restore below run in the same tick.
        if (landingAIActive && !isLandingAI) {
            Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] 着陆流程已结束，清理标记。当前AI: " + currentAIType);
            ship.setCustomData("Moci_LandingAIActive", false);
            landingAIActive = false;
        }
        
        // 恢复原始AI
        if (currentAIType.equals("FighterAI") && !landingAIActive) {
            Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] 检测到FighterAI，恢复原始护卫舰AI");
            restoreOriginalAI(ship);
        }
        
        // 检查是否需要着陆
        boolean needsrefit = Moci_LandingSequence.needsRefit(ship);
        
        // The flag is set before the landing AI is installed, so later ticks neither start another
        // landing nor restore over it. With no bay found nothing changes, and the search repeats
        // next tick.
        if (needsrefit && !landingAIActive) {
            Moci_RepairBayScript.Moci_RepairBay bay = Moci_LandingSequence.searchForLand(ship);
            if (bay != null) {
                ship.setCustomData("Moci_LandingAIActive", true);
                
                Moci_LandingAI landingAI = new Moci_LandingAI(ship, ship.getAIFlags(), 
                    ship.getShipAI() != null ? ship.getShipAI().getConfig() : null, bay);
                ship.setShipAI(landingAI);
                
                Global.getLogger(getClass()).info(shipName + " [无人机AI管理器] 切换到着陆AI，目标: " + bay.getShip().getName());
            }
        }
    }
    
    private boolean isLandingAIActive(ShipAPI ship) {
        if (ship.getShipAI() == null) return false;
        
        if (ship.getShipAI() instanceof Moci_LandingAI) {
            return true;
        }
        
        String aiClassName = ship.getShipAI().getClass().getSimpleName();
        // An AI with this class name cannot be recognised by instanceof, so the landing flag
        // decides.
        if (aiClassName.equals("ShipAIWrapper")) {
            return ship.getCustomData().containsKey("Moci_LandingAIActive") && 
                           (Boolean) ship.getCustomData().get("Moci_LandingAIActive");
        }
        
        return false;
    }
    
    private void restoreOriginalAI(ShipAPI ship) {
        Object originalAI = ship.getCustomData().get("Moci_Zero_OriginalAI");
        if (originalAI != null) {
            ship.setShipAI((ShipAIPlugin) originalAI);
        } else {
            // With no stored original, the default AI is created while the hull size reads
            // FRIGATE, and FIGHTER is set right back so the ship keeps its fighter size; the
            // config makes that AI always strafe offensively.
            ship.setHullSize(ShipAPI.HullSize.FRIGATE);
            ShipAIConfig config = new ShipAIConfig();
            config.alwaysStrafeOffensively = true;
            ship.setShipAI(Global.getSettings().createDefaultShipAI(ship, config));
            ship.setHullSize(ShipAPI.HullSize.FIGHTER);
        }
    }
    
    private boolean isZeroWingman(ShipAPI ship) {
        Object data = ship.getCustomData().get("Moci_Zero_Wingman");
        // Missing or non-Boolean data counts as not a wingman.
        return data instanceof Boolean && (Boolean) data;
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return true;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        return null;
    }

    @Override
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) {
        // Hidden from the refit picker even though isApplicableToShip accepts any ship.
        return false;
    }
}
