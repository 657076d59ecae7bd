// Stand-in for the game's weapon group firing mode (host API).
package com.fs.starfarer.api.loading;

public enum WeaponGroupType { LINKED, ALTERNATING }
