// Stand-in: com.fs.starfarer.api.ui.Alignment
package com.fs.starfarer.api.ui;

public enum Alignment {
}
