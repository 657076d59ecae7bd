// Stand-in: com.fs.starfarer.api.loading.WeaponGroupSpec
package com.fs.starfarer.api.loading;

public class WeaponGroupSpec {
}
