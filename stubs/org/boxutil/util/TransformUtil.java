// Stand-in: org.boxutil.util.TransformUtil
package org.boxutil.util;

public class TransformUtil {
}
