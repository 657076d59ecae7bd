// Stand-in: org.boxutil.util.CommonUtil
package org.boxutil.util;

public class CommonUtil {
}
