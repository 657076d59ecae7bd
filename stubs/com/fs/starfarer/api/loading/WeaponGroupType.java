// Stand-in: com.fs.starfarer.api.loading.WeaponGroupType
package com.fs.starfarer.api.loading;

public enum WeaponGroupType {
}
