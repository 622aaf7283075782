package unnamed;

/** The same precondition as Util's, under the name the theme views use. */
public class Preconditions {
  public static void checkArgument(boolean expression) {
    Util.checkArgument(expression);
  }
}
