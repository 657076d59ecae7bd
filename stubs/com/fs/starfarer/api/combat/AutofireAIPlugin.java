// Stand-in: com.fs.starfarer.api.combat.AutofireAIPlugin
package com.fs.starfarer.api.combat;

public interface AutofireAIPlugin {
}
