// Stand-in: com.fs.starfarer.api.util.IntervalUtil
package com.fs.starfarer.api.util;

public class IntervalUtil {
}
