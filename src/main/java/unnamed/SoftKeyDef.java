package unnamed;

/**
 * The definition of one soft key: the layout a SoftKeyView inflates for it, the icons and labels
 * it shows in that layout, and the actions the key sends.
 */
public class SoftKeyDef {
  public int id;
  public int layoutId;
  /** Each an Integer drawable id, a Bitmap, a Drawable or null; shown in the view iconIds names. */
  public Object[] icons = new Object[0];
  /** Parallel to icons; 0 is the default icon view. */
  public int[] iconIds = new int[0];
  public CharSequence[] labels = new CharSequence[0];
  /** Parallel to labels; 0 is the default label view. */
  public int[] labelIds = new int[0];
  public float iconAlpha = 1f;
  public KeyActionSet[] actions;
  public CharSequence contentDescription;

  /** The actions for this kind of event, or null when the key has none. */
  public KeyActionSet getActionSet(KeyEventType type) {
    if (actions != null) {
      for (KeyActionSet actionSet : actions) {
        if (actionSet.eventType == type) {
          return actionSet;
        }
      }
    }
    return null;
  }
}
