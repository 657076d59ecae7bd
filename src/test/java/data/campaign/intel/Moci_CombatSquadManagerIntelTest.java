package data.campaign.intel;

import com.fs.starfarer.api.Global;
import host.Host;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Moci_CombatSquadManagerIntelTest {

    @Test
    void theIntelAddsItselfToTheIntelManager() {
        Host.newGame();
        Moci_CombatSquadManagerIntel intel = new Moci_CombatSquadManagerIntel();
        assertSame(intel, Global.getSector().getIntelManager().getFirstIntel(Moci_CombatSquadManagerIntel.class));
    }
}
