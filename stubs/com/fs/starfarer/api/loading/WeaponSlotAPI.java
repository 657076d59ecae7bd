// Stand-in: com.fs.starfarer.api.loading.WeaponSlotAPI
package com.fs.starfarer.api.loading;

public class WeaponSlotAPI {
}
