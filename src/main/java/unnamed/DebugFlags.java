package unnamed;

/** Debug-build switches; off in this build. */
public class DebugFlags {
  public static boolean debug = false;
}
