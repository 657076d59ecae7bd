// Stand-in for the light renderer's light-data CSV reader: accepts and notes the path.
package org.dark.shaders.light;

import java.util.ArrayList;
import java.util.List;

public class LightData {
    public static final List<String> READ = new ArrayList<>();

    /**
     * Only records the path; GraphicsLib parses the CSV.
     */
    public static void readLightDataCSV(String path) { READ.add(path); }
}
