// Stand-in for the game's every-frame combat plugin base class (host API): do-nothing defaults.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

public class BaseEveryFrameCombatPlugin implements EveryFrameCombatPlugin {
    public void init(CombatEngineAPI engine) {}
    public void advance(float amount, List<InputEventAPI> events) {}
}
