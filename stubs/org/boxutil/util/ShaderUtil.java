// Stand-in for the shader/entity renderer's shader loader: accepts the paths, hands out a fresh program id.
package org.boxutil.util;

import org.lwjgl.opengl.GL20;

public class ShaderUtil {
    public static int createShaderVFFormPath(String name, String vertPath, String fragPath) {
        return GL20.glCreateProgram();
    }
}
