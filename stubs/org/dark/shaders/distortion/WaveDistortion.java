// Stand-in: org.dark.shaders.distortion.WaveDistortion
package org.dark.shaders.distortion;

public class WaveDistortion {
}
