/*
 * Holds an opened theme's metadata, from a file or a raw resource.
 */
package unnamed;

/** An opened theme. */
public class ThemePackage {
  private final ThemeMetadata metadata;

  public ThemePackage(ThemeMetadata metadata) {
    this.metadata = metadata;
  }

  public ThemeMetadata getMetadata() {
    return metadata;
  }
}
