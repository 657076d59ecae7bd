// Stand-in: org.boxutil.base.BaseShaderData
package org.boxutil.base;

public class BaseShaderData {
}
