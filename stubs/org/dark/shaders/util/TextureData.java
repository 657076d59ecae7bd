// Stand-in: org.dark.shaders.util.TextureData
package org.dark.shaders.util;

public class TextureData {
}
