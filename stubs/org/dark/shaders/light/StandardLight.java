// Stand-in: org.dark.shaders.light.StandardLight
package org.dark.shaders.light;

public class StandardLight {
}
