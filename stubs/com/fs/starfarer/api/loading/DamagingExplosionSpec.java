// Stand-in: com.fs.starfarer.api.loading.DamagingExplosionSpec
package com.fs.starfarer.api.loading;

public class DamagingExplosionSpec {
}
