// Stand-in: org.dark.shaders.distortion.RippleDistortion
package org.dark.shaders.distortion;

public class RippleDistortion {
}
