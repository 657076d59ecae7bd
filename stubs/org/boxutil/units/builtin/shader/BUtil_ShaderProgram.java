// Stand-in for the shader/entity renderer's built-in shader program class.
package org.boxutil.units.builtin.shader;

import org.boxutil.base.BaseShaderData;

public class BUtil_ShaderProgram extends BaseShaderData {
    public BUtil_ShaderProgram(int programId) { super(programId); }
}
