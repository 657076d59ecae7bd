// Stand-in: com.fs.starfarer.api.util.WeightedRandomPicker
package com.fs.starfarer.api.util;

public class WeightedRandomPicker {
}
