// Stand-in for the light renderer's texture-data CSV reader: accepts and notes the path.
package org.dark.shaders.util;

import java.util.ArrayList;
import java.util.List;

public class TextureData {
    public static final List<String> READ = new ArrayList<>();

    /**
     * Only records the path; GraphicsLib parses the CSV.
     */
    public static void readTextureDataCSV(String path) { READ.add(path); }
}
