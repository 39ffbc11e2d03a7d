/*
 * Parses an INI-style file once, in the constructor, into a map from each section name to its
 * key/value map, and the getters read only that map. The static methods read or write a whole file
 * as UTF-8 text and do not touch any parsed instance. Names and keys are trimmed and matched
 * case-sensitively.
 */
package org.cyrivio;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A settings file of "[section]" headers and "key=value" lines (";" and "#" start comments). */
public class IniFile {
  private static final String TAG = "IniFile";

  private final Map<String, Map<String, String>> sections = new HashMap<>();

  public IniFile(String path) throws IOException {
    // Lines before the first header have no section, so they are dropped.
    Map<String, String> section = null;
    for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.startsWith("[") && line.endsWith("]")) {
        section = new HashMap<>();
        // A repeated header replaces the earlier section entirely. For "[a]", "x=1", "[a]", "y=2",
        // only y is kept.
        sections.put(line.substring(1, line.length() - 1).trim(), section);
      } else if (section != null && !line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
        section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
      }
    }
  }

  public String getString(String section, String key, String defaultValue) {
    Map<String, String> values = sections.get(section);
    String value = values == null ? null : values.get(key);
    return value == null ? defaultValue : value;
  }

  public int getInt(String section, String key, int defaultValue) {
    try {
      // A missing key parses the default's own text. A value such as "12a" falls back to the
      // default.
      return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Writes content to the file at path, replacing what it held. */
  public static void writerConfigFile(String content, String path) {
    try {
      // The file is created or truncated, then written.
      Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    } catch (IOException | RuntimeException e) {
      // Failures are only logged, so the caller cannot tell that the write failed.
      Log.e(TAG, "write " + path + " error: " + e);
    }
  }

  /** The text of the file at path; null if it can't be read. */
  public static String readConfigFile(String path) {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "read " + path + " error: " + e);
      return null;
    }
  }
}
