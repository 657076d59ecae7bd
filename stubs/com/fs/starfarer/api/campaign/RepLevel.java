// Stand-in for the game's reputation levels (host API): bands of the -1..1 relation value.
package com.fs.starfarer.api.campaign;

public enum RepLevel {
    VENGEFUL(-1f, -0.75f), HOSTILE(-0.75f, -0.5f), INHOSPITABLE(-0.5f, -0.25f), SUSPICIOUS(-0.25f, -0.1f),
    NEUTRAL(-0.1f, 0.1f), FAVORABLE(0.1f, 0.25f), WELCOMING(0.25f, 0.5f), FRIENDLY(0.5f, 0.75f), COOPERATIVE(0.75f, 1f);

    private final float min, max;

    RepLevel(float min, float max) { this.min = min; this.max = max; }

    /** The relation value a faction gets when set to this level. */
    public float getValue() { return this == VENGEFUL ? -1f : this == COOPERATIVE ? 1f : (min + max) / 2f; }

    public static RepLevel getLevelFor(float rel) {
        for (RepLevel l : values()) if (rel < l.max) return l;
        return COOPERATIVE;
    }
}
