// Stand-in: org.dark.shaders.util.ShaderLib
package org.dark.shaders.util;

public class ShaderLib {
}
