// Stand-in for a settings library (small working replacement): the player's value, else the mod's csv default.
package lunalib.lunaSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LunaSettings {
    private static final String CSV = "data/config/LunaSettings.csv";
    private static final Map<String, String> playerValues = new HashMap<>();
    private static Map<String, String> defaults;

    /** Host: the value the player set in the settings menu. */
    public static void set(String modId, String key, Object value) { playerValues.put(modId + ":" + key, String.valueOf(value)); }

    public static Boolean getBoolean(String modId, String key) {
        String v = playerValues.get(modId + ":" + key);
        // Defaults come from the single csv found on the classpath and are keyed by field id
        // alone, so modId plays no part in this lookup; LunaLib keeps each mod's settings apart
        // under its mod id.
        if (v == null) v = defaults().get(key);
        return v == null || v.isEmpty() ? null : Boolean.valueOf(v.trim());
    }

    /** fieldID -> defaultValue from the csv's header-named columns. */
    private static synchronized Map<String, String> defaults() {
        if (defaults != null) return defaults;
        defaults = new HashMap<>();
        try (InputStream in = LunaSettings.class.getClassLoader().getResourceAsStream(CSV)) {
            if (in == null) return defaults;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<String> header = split(r.readLine()).stream().map(String::trim).toList();
            int idCol = header.indexOf("fieldID"), valCol = header.indexOf("defaultValue");
            if (idCol < 0 || valCol < 0) return defaults;
            for (String line; (line = r.readLine()) != null; ) {
                List<String> row = split(line);
                if (row.size() > Math.max(idCol, valCol) && !row.get(idCol).isBlank() && !row.get(idCol).startsWith("#")) {
                    defaults.put(row.get(idCol).trim(), row.get(valCol));
                }
            }
        } catch (IOException ignored) {
        }
        return defaults;
    }

    /** One csv line: commas split fields, double quotes group them ("" is a quote). */
    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        if (line == null) return out;
        StringBuilder f = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') f.append(line.charAt(++i));
                else quoted = !quoted;
            } else if (c == ',' && !quoted) {
                out.add(f.toString());
                f.setLength(0);
            } else {
                f.append(c);
            }
        }
        out.add(f.toString());
        return out;
    }
}
