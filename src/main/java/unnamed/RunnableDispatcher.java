package unnamed;

/** Runs work for a view. */
public interface RunnableDispatcher {
  void runSynchronously(Runnable target);

  void runImmediately(Runnable target);
}
