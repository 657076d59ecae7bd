// Stand-in: com.fs.starfarer.api.loading.BeamWeaponSpecAPI
package com.fs.starfarer.api.loading;

public class BeamWeaponSpecAPI {
}
