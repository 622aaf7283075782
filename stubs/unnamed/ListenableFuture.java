package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Guava's ListenableFuture, written from its callers: a task runner returns one, and
 * {@link Futures#addCallback} hands its value or failure to a callback once it completes. It
 * carries SettableFuture's {@code set} and {@code setException}, so that a runner can complete it.
 */
public class ListenableFuture<V> {
  private final List<Runnable> listeners = new ArrayList<>();
  private boolean done;
  V value;
  Throwable failure;

  public void set(V value) {
    complete(value, null);
  }

  public void setException(Throwable failure) {
    complete(null, failure);
  }

  /** Runs the listener on the executor once this future completes, at once if it has. */
  public void addListener(Runnable listener, Executor executor) {
    synchronized (this) {
      if (!done) {
        listeners.add(() -> executor.execute(listener));
        return;
      }
    }
    executor.execute(listener);
  }

  private void complete(V value, Throwable failure) {
    List<Runnable> waiting;
    synchronized (this) {
      if (done) {
        return;
      }
      done = true;
      this.value = value;
      this.failure = failure;
      waiting = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (Runnable listener : waiting) {
      listener.run();
    }
  }
}
