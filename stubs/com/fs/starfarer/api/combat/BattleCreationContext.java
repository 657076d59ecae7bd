// Stand-in for the game's battle creation context (host API): the deployment settings of a combat.
package com.fs.starfarer.api.combat;

public class BattleCreationContext {
    public float initialDeploymentBurnDuration = 1.5f;

    public float getInitialDeploymentBurnDuration() { return initialDeploymentBurnDuration; }
}
