/*
 * Stand-in for the crash library xCrash (stubs/xcrash, see XCrash): lists, deletes and appends to
 * the tombstones in the log directory. A tombstone is a list of entries, each a line "name:"
 * followed by its value's lines, each indented by two spaces.
 */
package xcrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TombstoneManager {

    static final String JAVA_SUFFIX = ".java.tombstone";
    static final String NATIVE_SUFFIX = ".native.tombstone";

    /** All tombstones, oldest first. */
    public static File[] getAllTombstones() {
        return list(".tombstone");
    }

    public static File[] getJavaTombstones() {
        return list(JAVA_SUFFIX);
    }

    public static File[] getNativeTombstones() {
        return list(NATIVE_SUFFIX);
    }

    public static boolean isJavaCrash(File file) {
        return file.getName().endsWith(JAVA_SUFFIX);
    }

    public static boolean deleteTombstone(File file) {
        return file.delete();
    }

    /** Adds an entry at the end of the tombstone; a null content is written empty. */
    public static boolean appendSection(String logPath, String sectionName, String content) {
        StringBuilder text = new StringBuilder();
        entry(text, sectionName, content);
        try (OutputStream out = new FileOutputStream(logPath, true)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void entry(StringBuilder text, String name, String value) {
        text.append(name).append(":\n");
        for (String line : (value == null ? "" : value).split("\n", -1)) {
            text.append("  ").append(line).append('\n');
        }
    }

    // Tombstones are named "tombstone_<crash time in ms>.<java|native>.tombstone", so the name
    // order is the time order.
    private static File[] list(String suffix) {
        String dir = XCrash.getLogDir();
        File[] files = dir == null ? null
                : new File(dir).listFiles((d, name) -> name.startsWith("tombstone_") && name.endsWith(suffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
