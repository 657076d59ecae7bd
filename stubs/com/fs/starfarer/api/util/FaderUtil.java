// Stand-in: com.fs.starfarer.api.util.FaderUtil
package com.fs.starfarer.api.util;

public class FaderUtil {
}
