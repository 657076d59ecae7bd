// Stand-in for the game's variant source enum (host API).
package com.fs.starfarer.api.loading;

public enum VariantSource { STOCK, HULL, REFIT }
