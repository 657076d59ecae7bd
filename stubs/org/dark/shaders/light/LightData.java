// Stand-in: org.dark.shaders.light.LightData
package org.dark.shaders.light;

public class LightData {
}
