// Stand-in: com.fs.starfarer.api.util.Misc
package com.fs.starfarer.api.util;

public class Misc {
}
