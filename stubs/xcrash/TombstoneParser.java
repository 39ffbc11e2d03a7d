/*
 * Stand-in for the crash library xCrash (stubs/xcrash, see XCrash): reads a tombstone's entries
 * (see TombstoneManager) back into a map, entry name -> value.
 */
package xcrash;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class TombstoneParser {

    /** The entries of the file; none if it can't be read. */
    public static Map<String, String> parse(File file) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            parseText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), map);
        } catch (IOException e) {
            // an unreadable tombstone has no entries
        }
        return map;
    }

    /**
     * The entries of the tombstone at logPath (if there is one), then those of the emergency text
     * (the tombstone that could not be written) that the file lacks.
     */
    public static Map<String, String> parse(String logPath, String emergency) {
        Map<String, String> map = logPath == null ? new LinkedHashMap<>() : parse(new File(logPath));
        if (emergency != null) {
            Map<String, String> more = new LinkedHashMap<>();
            parseText(emergency, more);
            more.forEach(map::putIfAbsent);
        }
        return map;
    }

    private static void parseText(String text, Map<String, String> map) {
        String name = null;
        StringBuilder value = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.startsWith("  ")) {
                value.append('\n').append(line.substring(2));
            } else if (line.endsWith(":")) {
                if (name != null) {
                    map.put(name, value.length() == 0 ? "" : value.substring(1));
                }
                name = line.substring(0, line.length() - 1);
                value.setLength(0);
            }
        }
        if (name != null) {
            map.put(name, value.length() == 0 ? "" : value.substring(1));
        }
    }
}
