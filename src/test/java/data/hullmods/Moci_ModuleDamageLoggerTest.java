/*
 * Drives Moci_ModuleDamageLogger on a station module and reads its output through an appender hung
 * on the log4j root logger. The test builds a station whose PORT_MODULE slot holds a module
 * carrying the mod. It hits the module first from a shooter ship, then with a plain String source
 * until the module dies. The expected log has one setup line naming the slot, one line per hit
 * with the hull lost, a single death line, and nothing after death.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import host.Host;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Moci_ModuleDamageLoggerTest {
    @Test
    void logsEachHitWithTheHullLostAndTheDeathOnce() {
        List<String> lines = new ArrayList<>();
        // Keeps each rendered message in order, so lines.get(0) is the setup line and lines.get(1)
        // the first hit.
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent e) { lines.add(e.getRenderedMessage()); }
            public void close() {}
            public boolean requiresLayout() { return false; }
        };
        Logger.getRootLogger().addAppender(capture);
        try {
            Host.newGame();
            Host.hullMod("Moci_ModuleDamageLogger", new Moci_ModuleDamageLogger());
            // The slot added to the station hull and the mapping in station_v make building the
            // station yield one child module with the mod.
            Global.getSettings().getHullSpec("station").weaponSlots.add(new WeaponSlotAPI("PORT_MODULE", new Vector2f(), 0f, 0f));
            Global.getSettings().getVariant("station_v").getStationModules().put("PORT_MODULE", "module_v");
            Global.getSettings().getVariant("module_v").addMod("Moci_ModuleDamageLogger");
            ShipAPI ship = Host.ship("station_v", 1, new Vector2f()).getChildModulesCopy().get(0);
            ShipAPI shooter = Host.ship("shooter_v", 0, new Vector2f(300f, 0f));
            assertTrue(lines.get(0).contains("PORT_MODULE (槽位: PORT_MODULE)"), lines.get(0));
            ship.hostApplyDamage(shooter, null, new DamageAPI(400f, DamageType.HIGH_EXPLOSIVE), false);
            float hp = ship.getHitpoints();
            assertTrue(hp < 1000f);
            // The loss is formatted with one decimal, like the log; for example, hp 600 gives
            // 400.0.
            assertTrue(lines.get(1).contains("[1]") && lines.get(1).contains("舰船: shooter")
                    && lines.get(1).contains(String.format("(损失: %.1f)", 1000f - hp)), lines.get(1));
            // Hits of up to 2000 are repeated at most 30 times with a String as the source, and
            // the loop stops as soon as the module is dead.
            for (int i = 0; i < 30 && ship.isAlive(); i++) ship.hostApplyDamage("rock", null, new DamageAPI(2000f, DamageType.ENERGY), false);
            assertFalse(ship.isAlive());
            int before = lines.size();
            ship.hostApplyDamage(shooter, null, new DamageAPI(100f, DamageType.ENERGY), false);
            // A hit after death must add no line.
            assertEquals(before, lines.size());
            assertEquals(1, lines.stream().filter(l -> l.contains("已死亡")).count());
            assertTrue(lines.stream().anyMatch(l -> l.contains("最后伤害来源: 类型: java.lang.String")));
        } finally {
            // Removed in finally, so a failed assertion does not leave the appender on the root
            // logger.
            Logger.getRootLogger().removeAppender(capture);
        }
    }
}
