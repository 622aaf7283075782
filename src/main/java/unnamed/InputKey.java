package unnamed;

/** One key that an action sends: a character code, or a special (negative) code. */
public class InputKey {
  public final int code;

  public InputKey(int code) {
    this.code = code;
  }
}
