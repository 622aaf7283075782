package unnamed;

/** The keys a soft key sends for one kind of event. */
public class KeyActionSet {
  public final KeyEventType eventType;
  public final InputKey[] keys;

  public KeyActionSet(KeyEventType eventType, InputKey... keys) {
    this.eventType = eventType;
    this.keys = keys;
  }
}
