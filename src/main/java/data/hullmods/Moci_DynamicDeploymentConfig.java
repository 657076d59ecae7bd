/*
 * A static dynamic-deployment switch, false until setDynamicDeployment turns it on.
 */
package data.hullmods;

/**
 * 动态部署点系统开关
 */
public class Moci_DynamicDeploymentConfig {
    private static boolean dynamicDeployment = false;

    public static void setDynamicDeployment(boolean enabled) {
        dynamicDeployment = enabled;
    }
}
