// Stand-in: org.boxutil.util.ShaderUtil
package org.boxutil.util;

public class ShaderUtil {
}
