// Stand-in: org.boxutil.units.builtin.shader.BUtil_ShaderProgram
package org.boxutil.units.builtin.shader;

public class BUtil_ShaderProgram {
}
