// Stand-in: com.fs.starfarer.api.loading.WeaponSpecAPI
package com.fs.starfarer.api.loading;

public class WeaponSpecAPI {
}
