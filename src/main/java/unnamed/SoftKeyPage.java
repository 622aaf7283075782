package unnamed;

/** A view that shows key definitions page by page in its key views. */
public interface SoftKeyPage extends RunnableDispatcher {
  void setKeyStyle(SoftKeyListener listener);

  void setKeyScale(float sx, float sy);

  int getPageCount(SoftKeyDef[] keys);

  int getKeyCountForPage(SoftKeyDef[] keys, int start);

  /** Fills the paged key views from keys[start] on; returns how many keys were placed. */
  int fillKeys(SoftKeyDef[] keys, int start);

  /** Gives the key view with this id its own definition; false when there is none. */
  boolean setKeyById(int id, SoftKeyDef keyDef);
}
