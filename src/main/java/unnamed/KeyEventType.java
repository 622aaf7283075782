package unnamed;

/** The kinds of event a soft key has actions for. */
public enum KeyEventType {
  PRESS
}
