// Stand-in: org.dark.shaders.distortion.DistortionShader
package org.dark.shaders.distortion;

public class DistortionShader {
}
