// Stand-in: com.fs.starfarer.api.loading.VariantSource
package com.fs.starfarer.api.loading;

public enum VariantSource {
}
