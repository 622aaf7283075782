/*
 * Reads and writes a theme's metadata as Java properties text in UTF-8, one key per field. read
 * and write use the same five keys, so a written file reads back to equal field values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * What a theme file holds, as Java properties: its display name ("name"), whether the key-border
 * option applies to it ("customizable") and the colours that the preview draws ("background",
 * "key", "label", as #RRGGBB).
 */
public class ThemeMetadata {
  public final String name;
  public final boolean customizable;
  public final String background;
  public final String key;
  public final String label;

  public ThemeMetadata(String name, boolean customizable, String background, String key,
      String label) {
    this.name = name;
    this.customizable = customizable;
    this.background = background;
    this.key = key;
    this.label = label;
  }

  public static ThemeMetadata read(InputStream in) throws IOException {
    Properties properties = new Properties();
    // Keys missing from the file come back null.
    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    // customizable is true only for the text "true" in any case; a missing key gives false.
    return new ThemeMetadata(properties.getProperty("name"),
        Boolean.parseBoolean(properties.getProperty("customizable")),
        properties.getProperty("background"), properties.getProperty("key"),
        properties.getProperty("label"));
  }

  public void write(OutputStream out) throws IOException {
    Properties properties = new Properties();
    // Properties rejects null values, so every field must be non-null for write to succeed.
    properties.setProperty("name", name);
    properties.setProperty("customizable", String.valueOf(customizable));
    properties.setProperty("background", background);
    properties.setProperty("key", key);
    properties.setProperty("label", label);
    // store writes a date comment line before the keys and flushes the writer; closing out is left
    // to the caller.
    properties.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), null);
  }
}
