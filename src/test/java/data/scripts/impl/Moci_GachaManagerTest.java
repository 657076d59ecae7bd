/*
 * Drives the gacha manager through its pity counter, its persistence and its data loading. Each
 * test starts from a new game with the manager loaded from the data file. Tests replace the shared
 * Misc.random with a Random whose nextFloat is fixed, so the pool drawn on each pull is known in
 * advance. The pity count is read back through getLimitText, whose number is the pulls left before
 * the top rarity is guaranteed. The persistence test reads that text through a second manager
 * loaded afterwards.
 */
package data.scripts.impl;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import host.Host;
import org.json.JSONException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class Moci_GachaManagerTest {
    /**
     * Captured when JUnit builds the instance for each test, so restore can put back the shared
     * generator that the tests overwrite.
     */
    private final Random saved = Misc.random;
    private final Moci_GachaManager manager = new Moci_GachaManager();

    @BeforeEach
    void setUp() throws Exception {
        // A fresh game comes first because the pull count lives in game state rather than in the
        // manager, as the second test shows.
        Host.newGame();
        Moci_GachaManager.loadGachaData(manager);
    }

    @AfterEach
    void restore() { Misc.random = saved; }

    /** Every weighted pick lands at this point of the total weight. */
    private static Random fixed(float at) {
        return new Random() {
            @Override public float nextFloat() { return at; }
        };
    }

    private long rarity(TextPanelAPI text, String r) {
        // Counts paragraphs that read exactly "[SSR]" or the like. The same panel is reused across
        // Gacha calls, so the count covers every pull made with it.
        return text.getParagraphs().stream().filter(p -> p.equals("[" + r + "]")).count();
    }

    @Test
    void pityGuaranteesTheTopRarityAtTheLimitAndATopPullResetsIt() {
        CargoAPI cargo = new CargoAPI();
        TextPanelAPI text = new TextPanelAPI();
        Misc.random = fixed(0.999f); // always the last (lowest) pool

        // 89 pulls from the lowest pool leave the counter one short of its limit of 90.
        manager.Gacha(cargo, text, 89);
        assertEquals(0, rarity(text, "SSR"));
        assertEquals("再抽1次必定获得SSR奖励", manager.getLimitText());

        // The 90th pull yields the top rarity even though nextFloat still points at the lowest
        // pool.
        manager.Gacha(cargo, text, 1);
        assertEquals(1, rarity(text, "SSR"));
        List<FleetMemberAPI> ships = cargo.getMothballedShips().getMembersListCopy();
        assertTrue(ships.get(ships.size() - 1).getVariant().getHullVariantId().startsWith("Moci_RX_78_")); // an SSR ship
        assertEquals("再抽90次必定获得SSR奖励", manager.getLimitText());

        // Five more pulls would leave 85 to go, so an SSR drawn by chance must still reset the
        // counter to 90.
        manager.Gacha(cargo, text, 5);
        Misc.random = fixed(0f); // the first pool: SSR drawn by chance
        manager.Gacha(cargo, text, 1);
        assertEquals("再抽90次必定获得SSR奖励", manager.getLimitText());
    }

    @Test
    void theCountIsKeptInTheSaveAcrossManagers() {
        Misc.random = fixed(0.999f);
        manager.Gacha(new CargoAPI(), new TextPanelAPI(), 30);

        Moci_GachaManager loadedAgain = new Moci_GachaManager();
        // The second manager shares no fields with the first. The 30 pulls reach it only through
        // the saved count, 90 - 30 = 60.
        assertDoesNotThrow(() -> Moci_GachaManager.loadGachaData(loadedAgain));
        assertEquals("再抽60次必定获得SSR奖励", loadedAgain.getLimitText());
    }

    @Test
    void aMissingOrBrokenDataFileThrows() {
        Global.setSettings(new SettingsAPI() {
            @Override public String loadText(String path) throws IOException { throw new IOException("missing " + path); }
        });
        // The path must appear in the message, whether the loader rethrows this IOException or
        // wraps it in one of its own.
        IOException missing = assertThrows(IOException.class, () -> Moci_GachaManager.loadGachaData(manager));
        assertTrue(missing.getMessage().contains(Moci_GachaManager.GACHA_DATA_PATH));

        Global.setSettings(new SettingsAPI() {
            @Override public String loadText(String path) { return "{\"pityRarity\": \"SSR\", \"pools\": [}"; }
        });
        // A truncated pools array fails while parsing.
        assertThrows(JSONException.class, () -> Moci_GachaManager.loadGachaData(manager));

        Global.setSettings(new SettingsAPI() {
            @Override public String loadText(String path) { return "{\"pityRarity\": \"SSR\", \"pityLimit\": 10, \"pools\": []}"; }
        });
        // Text that parses still fails when a required key is absent.
        assertThrows(JSONException.class, () -> Moci_GachaManager.loadGachaData(manager)); // no shop
    }
}
