// Stand-in for the game's UI text alignment (host API).
package com.fs.starfarer.api.ui;

/**
 * Only MID in this stub; the game's enum has more alignments, such as LMID and RMID.
 */
public enum Alignment { MID }
