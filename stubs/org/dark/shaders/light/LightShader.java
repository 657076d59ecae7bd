// Stand-in: org.dark.shaders.light.LightShader
package org.dark.shaders.light;

public class LightShader {
}
