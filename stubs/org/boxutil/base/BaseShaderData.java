// Stand-in for the shader/entity renderer's shader program base: keeps ids and uniform slots, GPU calls accepted.
package org.boxutil.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseShaderData {
    public final int programId;
    public int[] location, uboLocation;
    public final Map<String, Integer> uniforms = new LinkedHashMap<>();
    public boolean isActive, deleted;

    public BaseShaderData(int programId) { this.programId = programId; }

    /** Stable slot per uniform name. */
    public int getUniformIndex(String name) { return uniforms.computeIfAbsent(name, n -> uniforms.size()); }
    public int getUBOIndex(String blockName, int binding) { return getUniformIndex(blockName); }
    public void active() { isActive = true; }
    public void close() { isActive = false; }
    public void delete() { deleted = true; isActive = false; }
}
