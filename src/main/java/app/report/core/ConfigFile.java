package app.report.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import info.commonutils.IoUtils;

/**
 * An ini-style settings file such as kctrl.dat: "[section]" lines, each followed by "key=value"
 * lines. Blank lines and lines starting with ';' or '#' are skipped. The file is read once, when
 * the object is made; a missing file throws.
 */
public class ConfigFile
{
  /**
   * Maps a section name to its key/value pairs. A later "[name]" line with the same name replaces
   * the whole earlier map, so that section's earlier keys are lost.
   */
  private final Map<String, Map<String, String>> sections = new HashMap<>();
  
  public ConfigFile(String path) throws IOException
  {
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
      Map<String, String> section = null;
      String line;
      while ((line = reader.readLine()) != null)
      {
        line = line.trim();
        if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
          continue;
        }
        if (line.startsWith("[") && line.endsWith("]"))
        {
          section = new HashMap<>();
          this.sections.put(line.substring(1, line.length() - 1).trim(), section);
          continue;
        }
        int eq = line.indexOf('=');
        // Lines before the first section header are dropped. So are lines with no '=' and lines
        // whose '=' is first (an empty key). A repeated key keeps its last value.
        if (section != null && eq > 0) {
          // Only the first '=' splits the line, so "a = b=c" gives key "a" and value "b=c".
          section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      }
    }
    finally
    {
      IoUtils.closeQuietly(reader);
    }
  }
  
  public String getString(String section, String key, String defaultValue)
  {
    Map<String, String> values = this.sections.get(section);
    String value = values == null ? null : values.get(key);
    return value == null ? defaultValue : value;
  }
  
  /**
   * A value that is not a number gives the default.
   */
  public int getInt(String section, String key, int defaultValue)
  {
    String value = getString(section, key, null);
    if (value == null) {
      return defaultValue;
    }
    try
    {
      // The value was trimmed when read, so "12" and " 12 " both give 12. "1 2" is not a number
      // and gives the default.
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }
}
