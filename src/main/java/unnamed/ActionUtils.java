package unnamed;

/** Helpers for the codes of key actions. */
public class ActionUtils {

  /** True for the framework's own action codes, which are negative; other codes are characters. */
  public static boolean isSpecialCode(int code) {
    return code < 0;
  }
}
